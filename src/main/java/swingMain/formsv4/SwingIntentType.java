/*
 * Action asked of SwingIntentActivity under INTENT_TYPE; only OPEN_CAMERA changes its path.
 */
package swingMain.formsv4;

public enum SwingIntentType {
    SINGLE_PICK_MEDIA,
    MULTIPLE_PICK_MEDIA,
    OPEN_CAMERA
}
