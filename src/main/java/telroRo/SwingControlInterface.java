/*
 * A handle through which a form reaches any control's data and drives its display, edition and
 * release.
 */
package telroRo;

/**
 * What every control of a form offers to the form and its scripts.
 */
public interface SwingControlInterface {
    SwingControlProperties getControlProperties();

    SwingEventManager getValueChangedEventManager();

    void beginEdition();

    void endEdition();

    void updateDisplay();

    void updateFrame();

    void updateImage();

    /**
     * SwingControlProperties.setValue calls this, so the control shows a value set from outside.
     */
    void updateValue();

    void viewActivation(boolean isActive);

    void release();
}
