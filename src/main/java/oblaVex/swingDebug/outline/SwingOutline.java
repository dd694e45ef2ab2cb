/*
 * Drawing shared by the outline views. Each view calls draw after its own content, and while the
 * static debug flag is on, a red 2-pixel rectangle is stroked along its edges.
 */
package oblaVex.swingDebug.outline;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.elratix.swingmobileengine.SwingMobileApplication;

/**
 * Draws the outline of a control's view while the debug option that shows them is on.
 */
class SwingOutline {
    /**
     * One Paint for all views, set once in the static block.
     */
    private static final Paint paint = new Paint();

    static {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2);
        paint.setColor(Color.RED);
    }

    static void draw(View view, Canvas canvas) {
        if (SwingMobileApplication.debugDisplayControlsOutline) {
            // Inset by one pixel so that the 2-pixel stroke, which is centred on the rectangle's
            // edge, stays inside the view's bounds.
            canvas.drawRect(1, 1, view.getWidth() - 1, view.getHeight() - 1, paint);
        }
    }
}
