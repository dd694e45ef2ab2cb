/*
 * With None, SwingButton.setAction sets no listener and leaves any listener already on the button.
 */
package telroRo.swingButton.classes;

/**
 * What a button does by itself when tapped: nothing (its owner listens to it), take the user
 * back a view, or start a scan of the shell's barcode scanner.
 */
public enum SwingButtonActionType {
    None,
    Back,
    Scan
}
