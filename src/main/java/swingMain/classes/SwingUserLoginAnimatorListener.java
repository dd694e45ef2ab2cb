/*
 * A single callback, so a lambda can serve as the listener.
 */
package swingMain.classes;

/**
 * Told when the login form's hiding effect is over.
 */
public interface SwingUserLoginAnimatorListener {

    void endAnimation();
}
