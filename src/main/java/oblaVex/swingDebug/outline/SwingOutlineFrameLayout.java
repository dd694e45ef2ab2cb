/*
 * A FrameLayout that strokes the debug outline after its children have been drawn.
 */
package oblaVex.swingDebug.outline;

import android.content.Context;
import android.graphics.Canvas;
import android.widget.FrameLayout;

/**
 * A FrameLayout that shows its outline while the debug option that shows the controls' outlines is on.
 */
public class SwingOutlineFrameLayout extends FrameLayout {
    public SwingOutlineFrameLayout(Context context) {
        super(context);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        SwingOutline.draw(this, canvas);
    }
}
