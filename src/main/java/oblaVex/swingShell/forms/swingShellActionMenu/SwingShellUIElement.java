package oblaVex.swingShell.forms.swingShellActionMenu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import oblaVex.swingShell.swingShellElement.SwingShellElement;
import oblaVex.swingUtils.SwingConvert;

/**
 * An element as the shell shows it: a button, in the colour of the element's kind, over its label.
 */
public class SwingShellUIElement extends RelativeLayout {
    private final View button;
    private final TextView label;

    public SwingShellUIElement(Context context, SwingShellElement element) {
        super(context);
        GradientDrawable shape = new GradientDrawable();
        shape.setCornerRadius(SwingConvert.dpValueOf(10, context));
        switch (element.getElementType()) {
            case SwingShellElement.NODE:
                shape.setColor(Color.rgb(46, 125, 50));
                break;
            case SwingShellElement.STATIC_FUNCTION:
                shape.setColor(Color.rgb(230, 81, 0));
                break;
            default:
                shape.setColor(Color.rgb(21, 101, 192));
                break;
        }
        button = new View(context);
        button.setId(View.generateViewId());
        button.setBackground(shape);
        RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(0, 0);
        buttonParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        addView(button, buttonParams);

        label = new TextView(context);
        label.setGravity(Gravity.CENTER_HORIZONTAL);
        label.setTextColor(Color.rgb(34, 34, 34));
        label.setMaxLines(2);
        label.setEllipsize(TextUtils.TruncateAt.END);
        label.setText(element.getLabel());
        RelativeLayout.LayoutParams labelParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        labelParams.addRule(RelativeLayout.BELOW, button.getId());
        addView(label, labelParams);
    }

    /** The button is a square of that side */
    public void setButtonHeight(int height) {
        button.getLayoutParams().width = height;
        button.getLayoutParams().height = height;
        button.requestLayout();
    }

    public void setLabelHeight(int height) {
        label.getLayoutParams().height = height;
        label.requestLayout();
    }

    public void setText(String text) {
        label.setText(text);
    }
}
