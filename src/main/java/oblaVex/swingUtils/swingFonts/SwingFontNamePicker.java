/*
 * Shows an AlertDialog listing the fixed font names and hands the tapped one to the listener set
 * with setSwingOnFontNameChangeListener. A name from this list, given to SwingFontManager.getFont,
 * is loaded from fonts/NAME.ttf.
 */
package oblaVex.swingUtils.swingFonts;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import oblaVex.swingLanguage.SwingLanguage;

/**
 * Dialog listing the text fonts of the application (the assets' fonts that SwingFontManager loads).
 */
public class SwingFontNamePicker extends DialogFragment {

    /** Called with the picked font name */
    public interface SwingOnFontNameChangeListener {
        void onFontNameChange(String fontName);
    }

    /**
     * The dialog shows the names in this order, and the tapped index picks from this same array.
     */
    private static final String[] FONT_NAMES = { "OpenSans-Regular", "OpenSans-SemiBold", "Helvetica-Regular", "Helvetica-Bold" };

    private SwingOnFontNameChangeListener listener;

    public static SwingFontNamePicker newInstance() {
        return new SwingFontNamePicker();
    }

    public void setSwingOnFontNameChangeListener(SwingOnFontNameChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(SwingLanguage.getInstance().getTextWithKey("App_RichTextBox_FontName", "Font"))
                .setItems(FONT_NAMES, (dialog, which) -> {
                    // The dialog closes on any tap; with no listener set, the choice is dropped.
                    if (listener != null) {
                        listener.onFontNameChange(FONT_NAMES[which]);
                    }
                })
                .create();
    }
}
