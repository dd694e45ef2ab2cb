/*
 * Keeps the colour given to setBackgroundColor and repaints on every selection change, drawing
 * either that colour or a blend of it with white.
 */
package telroRo.swingButtonAutoBg;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.graphics.ColorUtils;

/**
 * A button of a group of which one is selected: its background is the colour it is given while it
 * is selected, a paler shade of it otherwise.
 */
public class SwingButtonAutoBg extends AppCompatButton {
    /**
     * 0, fully transparent, until setBackgroundColor is called.
     */
    private int color;

    public SwingButtonAutoBg(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setBackgroundColor(int color) {
        this.color = color;
        refreshBackground();
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        refreshBackground();
    }

    private void refreshBackground() {
        // Blends 40% toward white, so opaque red FF0000 becomes FF6666 as green and blue rise from
        // 0 to 102.
        super.setBackgroundColor(isSelected() ? color : ColorUtils.blendARGB(color, Color.WHITE, 0.4f));
    }
}
