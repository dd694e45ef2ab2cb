/*
 * Builds the whole overlay in its constructor. The given layout params size it, a translucent
 * black fill dims what lies beneath, and a centred white label shows the given message.
 */
package telroRo.swingBarcodeScanner.forms;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * The overlay of an NFC scan over the shell: a dimmed layer that takes the user's taps, with its
 * message (present a badge) in the middle.
 */
public class SwingBarcodeScannerNfcMessageView extends RelativeLayout {

    public SwingBarcodeScannerNfcMessageView(RelativeLayout.LayoutParams layoutParams, String message, Context context) {
        super(context);
        setLayoutParams(layoutParams);
        // Alpha 178 of 255, roughly 70% opaque black.
        setBackgroundColor(Color.argb(178, 0, 0, 0));
        // Being clickable, the layer consumes taps, so the views beneath it get none while it is
        // shown.
        setClickable(true);

        TextView messageView = new TextView(context);
        messageView.setText(message);
        messageView.setTextColor(Color.WHITE);
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        messageView.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams messageParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        messageParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(messageView, messageParams);
    }
}
