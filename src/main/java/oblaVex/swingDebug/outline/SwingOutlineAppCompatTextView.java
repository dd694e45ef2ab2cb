/*
 * A text view that draws the debug outline over its text once its normal drawing is done.
 */
package oblaVex.swingDebug.outline;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import androidx.appcompat.widget.AppCompatTextView;

/**
 * A AppCompatTextView that shows its outline while the debug option that shows the controls' outlines is on.
 */
public class SwingOutlineAppCompatTextView extends AppCompatTextView {
    public SwingOutlineAppCompatTextView(Context context) {
        super(context);
    }

    /**
     * The attribute constructor lets the view be inflated from XML.
     */
    public SwingOutlineAppCompatTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        SwingOutline.draw(this, canvas);
    }
}
