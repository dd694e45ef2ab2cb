/*
 * Builds a dimmed, clickable overlay that takes the taps meant for whatever lies beneath it, with
 * a centred column that holds a spinner and a message line. It starts hidden. Each show variant
 * sets its layout params to cover the whole parent, everything below a top offset, or a given
 * rectangle, then makes the overlay visible and raises it above its siblings. The spinner and the
 * message are switched on separately. The message also disappears on hide, so the next show starts
 * without it unless setMessage is called again.
 */
package oblaVex.swingShell.forms.swingShellUserInteractionBlockingView;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A dimmed layer over the shell, or over a part of it, that takes the user's taps while the program
 * works. It shows a progress indicator while a table loads, and the message of a wait.
 */
public class SwingShellUserInteractionBlockingView extends FrameLayout {
    private final ProgressBar progressBar;
    private final TextView messageView;

    public SwingShellUserInteractionBlockingView(Context context) {
        super(context);
        setBackgroundColor(Color.argb(102, 0, 0, 0));
        // Because the overlay is clickable it consumes the touch events, so while it is visible
        // taps never reach the views under it.
        setClickable(true);
        // The overlay is out of the layout at first, so nothing is blocked until a show call.
        setVisibility(View.GONE);

        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER_HORIZONTAL);
        progressBar = new ProgressBar(context);
        progressBar.setVisibility(View.GONE);
        box.addView(progressBar);
        messageView = new TextView(context);
        messageView.setTextColor(Color.WHITE);
        messageView.setGravity(Gravity.CENTER);
        messageView.setVisibility(View.GONE);
        box.addView(messageView);
        // The box is centred and sized to its content, so the spinner and the message sit in the
        // middle of whatever area the overlay covers.
        addView(box, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void setUniSearchTableLoading(boolean loading) {
        progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    public void setMessage(String message) {
        messageView.setText(message);
        // Setting a message on a hidden overlay does not show the overlay. The message stays
        // visible until hide.
        messageView.setVisibility(View.VISIBLE);
    }

    /** Covers the whole shell */
    public void show() {
        show(0);
    }

    /** Covers the shell from that top down */
    public void show(int top) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // For example, a top of 120 leaves the first 120 pixels of the parent uncovered, so taps
        // there still reach the views below.
        params.topMargin = top;
        show(params);
    }

    public void show(Rect rect) {
        // The width and height come from the rectangle and its left and top become margins, so the
        // rectangle is read in the parent's coordinates.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(rect.width(), rect.height());
        params.leftMargin = rect.left;
        params.topMargin = rect.top;
        show(params);
    }

    private void show(FrameLayout.LayoutParams params) {
        // The layout params are replaced on every show, so the area given last wins. bringToFront
        // then puts the overlay above siblings that were added after it.
        setLayoutParams(params);
        setVisibility(View.VISIBLE);
        bringToFront();
    }

    /** Gives the taps back to the shell and forgets the message */
    public void hide() {
        setVisibility(View.GONE);
        // The spinner is not reset here. Only setUniSearchTableLoading(false) hides it.
        messageView.setVisibility(View.GONE);
    }
}
