package telroRo.swingButton.classes;

/**
 * What a button does by itself when tapped: nothing (its owner listens to it), or take the user
 * back a view.
 */
public enum SwingButtonActionType {
    None,
    Back
}
