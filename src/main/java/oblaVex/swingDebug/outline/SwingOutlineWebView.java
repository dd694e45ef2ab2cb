/*
 * A WebView that strokes the debug outline over its rendered page.
 */
package oblaVex.swingDebug.outline;

import android.content.Context;
import android.graphics.Canvas;
import android.webkit.WebView;

/**
 * A WebView that shows its outline while the debug option that shows the controls' outlines is on.
 */
public class SwingOutlineWebView extends WebView {
    public SwingOutlineWebView(Context context) {
        super(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The outline is drawn after super.onDraw, so it covers the page content.
        super.onDraw(canvas);
        SwingOutline.draw(this, canvas);
    }
}
