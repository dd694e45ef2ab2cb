/*
 * Configured through setters before showEdition builds the dialog for its mode: a single-choice
 * list, a number picker over the items' values, or an EditText for the text modes. The items'
 * values are shown to the user, while their keys are what gets stored in value. finishEdition
 * drops the dialog reference before telling the listener. release dismisses any open dialog and
 * drops the references to the listener, the shell view and the items.
 */
package telroRo;

import android.app.AlertDialog;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;

import oblaVex.swingLanguage.SwingLanguage;
import oblaVex.swingLanguage.SwingLanguageKeys;
import oblaVex.swingShell.forms.swingShellMainView.SwingShellMainView;
import oblaVex.swingUITheme.SwingUITheme;

/**
 * The dialog in which the user edits a control's value, opened over the shell. A text is typed;
 * an item (the key of one of getItems()) is chosen. OK, or a choice in the list, ends the edition
 * with editionDidFinish(true) and the new value; Cancel or closing the dialog with
 * editionDidFinish(false), the value unchanged.
 */
public class SwingControlEdition {
    private final String title;
    private final SwingControlEditionModeType modeType;
    private final boolean showTitle;
    private final boolean showValidateButton;
    private final boolean showCancelButton;
    private final boolean fullScreen;
    private SwingShellMainView shellMainView;
    private SwingControlEditionListener listener;
    private SwingCollection items;
    private String value;
    private int maxTextLength;
    private int textViewKeyboardType;
    private boolean passwordMode;
    /**
     * The open dialog; null before showEdition and once the edition ends.
     */
    private AlertDialog dialog;

    public SwingControlEdition(String title, SwingControlEditionModeType modeType, boolean showTitle,
                               boolean showValidateButton, boolean showCancelButton, boolean fullScreen,
                               SwingShellMainView shellMainView, SwingUITheme uiTheme) {
        this.title = title;
        this.modeType = modeType;
        this.showTitle = showTitle;
        this.showValidateButton = showValidateButton;
        this.showCancelButton = showCancelButton;
        this.fullScreen = fullScreen;
        this.shellMainView = shellMainView;
    }

    public void showEdition() {
        AlertDialog.Builder builder = new AlertDialog.Builder(shellMainView);
        if (showTitle) {
            builder.setTitle(title);
        }

        final EditText editText = new EditText(shellMainView);
        final NumberPicker picker = new NumberPicker(shellMainView);
        // The items' values, as strings, are what the user sees; null items give an empty list.
        String[] texts = new String[(items != null) ? items.size() : 0];
        for (int i = 0; i < texts.length; i++) {
            texts[i] = String.valueOf(items.getValueForItemAtIndex(i));
        }
        // The index of the current value among the item keys, or -1 without items.
        int selectedIndex = (items != null) ? items.getIndexForItemWithKey(value) : -1;

        switch (modeType) {
            case TableView:
                // A choice in the list ends the edition
                builder.setSingleChoiceItems(texts, selectedIndex, (dialogInterface, which) -> {
                    value = items.getKeyForItemAtIndex(which);
                    // dismiss() does not fire the cancel listener, so the edition ends once, as
                    // validated.
                    dialog.dismiss();
                    finishEdition(true);
                });
                break;
            case PickerView:
                // With no items the picker keeps its default range.
                if (texts.length > 0) {
                    picker.setDisplayedValues(texts);
                    picker.setMaxValue(texts.length - 1);
                    // A negative index is clamped to 0, the first item.
                    picker.setValue(Math.max(selectedIndex, 0));
                    // The wheel stops at both ends instead of wrapping from the last value to the
                    // first.
                    picker.setWrapSelectorWheel(false);
                }
                builder.setView(picker);
                break;
            default:
                // Keyboard type 0 is the default text keyboard
                int inputType = (textViewKeyboardType != 0) ? textViewKeyboardType : InputType.TYPE_CLASS_TEXT;
                if (modeType == SwingControlEditionModeType.TextViewMultiLine) {
                    inputType |= InputType.TYPE_TEXT_FLAG_MULTI_LINE;
                }
                editText.setInputType(inputType);
                if (passwordMode) {
                    // Only hides the typed characters; the input type stays as set above.
                    editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                // Zero or a negative length sets no filter.
                if (maxTextLength > 0) {
                    editText.setFilters(new InputFilter[]{ new InputFilter.LengthFilter(maxTextLength) });
                }
                editText.setText(value);
                builder.setView(editText);
                break;
        }

        if (showValidateButton) {
            builder.setPositiveButton(SwingLanguage.getInstance().getTextWithKey("App_OK", SwingLanguageKeys.App_OK), (dialogInterface, which) -> {
                // The picker's position maps back to an item key. TableView already stored its key
                // on the tap, so only the text modes read the field.
                if (modeType == SwingControlEditionModeType.PickerView) {
                    value = items.getKeyForItemAtIndex(picker.getValue());
                } else if (modeType != SwingControlEditionModeType.TableView) {
                    value = editText.getText().toString();
                }
                finishEdition(true);
            });
        }
        if (showCancelButton) {
            builder.setNegativeButton(SwingLanguage.getInstance().getTextWithKey("App_Cancel", SwingLanguageKeys.App_Cancel),
                    (dialogInterface, which) -> finishEdition(false));
        }
        // The back key or a touch outside ends the edition unvalidated, as Cancel does.
        builder.setOnCancelListener(dialogInterface -> finishEdition(false));

        // show() returns the dialog that the TableView handler later dismisses.
        dialog = builder.show();
        if (fullScreen) {
            // Sized after show(), on the window the shown dialog uses.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    private void finishEdition(boolean validated) {
        // Cleared first so that a later release does not dismiss an already closed dialog.
        dialog = null;
        if (listener != null) {
            listener.editionDidFinish(validated);
        }
    }

    public void release() {
        // Dismissed only when an edition is still open.
        if (dialog != null) {
            dialog.dismiss();
        }
        dialog = null;
        listener = null;
        shellMainView = null;
        items = null;
    }

    public void setListener(SwingControlEditionListener listener) {
        this.listener = listener;
    }

    public SwingCollection getItems() {
        return items;
    }

    public void setItems(SwingCollection items) {
        this.items = items;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /** 0: no limit */
    public void setMaxTextLength(int maxTextLength) {
        this.maxTextLength = maxTextLength;
    }

    /** An InputType value, 0 for the default text keyboard */
    public void setTextViewKeyboardType(int textViewKeyboardType) {
        this.textViewKeyboardType = textViewKeyboardType;
    }

    public void setPasswordMode(boolean passwordMode) {
        this.passwordMode = passwordMode;
    }
}
