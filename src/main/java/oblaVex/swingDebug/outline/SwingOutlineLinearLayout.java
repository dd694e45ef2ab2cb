/*
 * A LinearLayout that strokes the debug outline after its children have been drawn.
 */
package oblaVex.swingDebug.outline;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A LinearLayout that shows its outline while the debug option that shows the controls' outlines is on.
 */
public class SwingOutlineLinearLayout extends LinearLayout {
    public SwingOutlineLinearLayout(Context context) {
        super(context);
    }

    /**
     * The attribute constructor lets the layout be inflated from XML.
     */
    public SwingOutlineLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        SwingOutline.draw(this, canvas);
    }
}
