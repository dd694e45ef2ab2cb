/*
 * Told when the server view finishes and when a keyed animation ends.
 */
package swingMain.classes;

public interface SwingServerListener {

    void serverViewDidFinish();

    void endAnimation(String key);
}
