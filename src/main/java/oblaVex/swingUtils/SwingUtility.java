package oblaVex.swingUtils;

import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Helpers for the views of the program.
 */
public class SwingUtility {
    /** Takes a layout listener off the view's tree observer */
    public static void removeOnGlobalLayoutListener(View view, ViewTreeObserver.OnGlobalLayoutListener listener) {
        view.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
    }
}
