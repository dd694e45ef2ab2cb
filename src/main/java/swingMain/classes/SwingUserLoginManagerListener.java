/*
 * Callbacks reporting when a user login check finishes, with or without database.
 */
package swingMain.classes;

public interface SwingUserLoginManagerListener {

    void validateUserLoginWithoutDbDidFinish(boolean isSessionValid);

    void validateUserLoginWitDbDidFinish(SwingAppliData swingAppliData);
}
