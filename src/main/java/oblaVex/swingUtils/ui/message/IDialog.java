/*
 * A dialog the caller opens, can wait on, closes and asks for the chosen button.
 */
package oblaVex.swingUtils.ui.message;

/**
 * A dialog that the program opens and closes, and that tells which of its buttons was chosen.
 */
public interface IDialog {

    /** Makes the caller wait for the user's answer */
    void setLockAndWait();

    /** The index of the chosen button, -1 when none was chosen */
    int getButtonIndexSelected();

    void close();
}
