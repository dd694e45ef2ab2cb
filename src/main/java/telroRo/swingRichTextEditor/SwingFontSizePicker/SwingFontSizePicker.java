/*
 * Shows an AlertDialog listing seven pixel sizes and reports the choice to the listener as an HTML
 * font size, the list index plus one.
 */
package telroRo.swingRichTextEditor.SwingFontSizePicker;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import oblaVex.swingLanguage.SwingLanguage;

/**
 * Dialog listing the font sizes of the rich text editor: HTML sizes 1 to 7, shown in pixels.
 */
public class SwingFontSizePicker extends DialogFragment {

    /** Called with the picked HTML font size (1 to 7) */
    public interface SwingOnFontSizeChange {
        void onFontSizeChange(int fontSize);
    }

    /** The pixel size of each HTML font size, 1 to 7 */
    private static final String[] SIZES = { "10", "13", "16", "18", "24", "32", "48" };

    /**
     * Not kept in the fragment's saved state, so after the fragment is recreated it is null and a
     * pick is ignored.
     */
    private SwingOnFontSizeChange listener;

    public static SwingFontSizePicker newInstance() {
        return new SwingFontSizePicker();
    }

    public void setSwingOnFontSizeChange(SwingOnFontSizeChange listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(SwingLanguage.getInstance().getTextWithKey("App_RichTextBox_FontSize", "Font size"))
                .setItems(SIZES, (dialog, which) -> {
                    if (listener != null) {
                        // which counts from 0, so picking "16", the third entry, gives 3.
                        listener.onFontSizeChange(which + 1);
                    }
                })
                .create();
    }
}
