/*
 * Lets a control's owner follow its edition, with editionDidStart as it begins and
 * editionDidFinish as it ends.
 */
package telroRo;

/**
 * Told when the edition of a control starts and ends.
 */
public interface SwingControlEditionListener {
    void editionDidStart();

    /** validated: the user confirmed a new value (OK or a choice); false when cancelled */
    void editionDidFinish(boolean validated);
}
