/*
 * Two ways of choosing an item; SwingComboBox starts in TableView and builds its edition for its
 * current mode.
 */
package telroRo.swingComboBox.classes;

/**
 * How the user chooses the item of a SwingComboBox: in a list, or on a wheel.
 */
public enum SwingComboBoxSelectionModeType {
    PickerView,
    TableView
}
