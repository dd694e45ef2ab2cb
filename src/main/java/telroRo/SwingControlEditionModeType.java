/*
 * Four modes declared in this order, so their ordinals run from 0 (TextViewSingleLine) to 3
 * (PickerView).
 */
package telroRo;

/**
 * What a SwingControlEdition edits: a text on one or several lines, or one of its items, chosen in
 * a list (TableView) or on a wheel (PickerView).
 */
public enum SwingControlEditionModeType {
    TextViewSingleLine,
    TextViewMultiLine,
    TableView,
    PickerView
}
