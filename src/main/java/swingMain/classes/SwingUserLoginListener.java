/*
 * SwingUserLoginView calls userLoginDidFinish after saving the name and password.
 */
package swingMain.classes;

/**
 * Told by the login form when the user asks to log in.
 */
public interface SwingUserLoginListener {

    void userLoginDidFinish();

    void endAnimation(String identifier);
}
