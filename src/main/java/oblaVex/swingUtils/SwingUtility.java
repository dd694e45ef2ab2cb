package oblaVex.swingUtils;

import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Helpers of the program's views and files.
 */
public class SwingUtility {
    /** Takes a layout listener off the view's tree observer */
    public static void removeOnGlobalLayoutListener(View view, ViewTreeObserver.OnGlobalLayoutListener listener) {
        view.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
    }

    /** The text without its HTML tags; its line breaks stay */
    public static CharSequence removeHtmlTag(String value) {
        return value.replaceAll("<[^>]*>", "");
    }
}
