/*
 * A RelativeLayout that strokes the debug outline after its children have been drawn.
 */
package oblaVex.swingDebug.outline;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A RelativeLayout that shows its outline while the debug option that shows the controls' outlines is on.
 */
public class SwingOutlineRelativeLayout extends RelativeLayout {
    public SwingOutlineRelativeLayout(Context context) {
        super(context);
    }

    /**
     * The attribute constructors let the layout be inflated from XML, with or without a default
     * style attribute.
     */
    public SwingOutlineRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwingOutlineRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        SwingOutline.draw(this, canvas);
    }
}
