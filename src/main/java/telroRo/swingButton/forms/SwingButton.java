/*
 * Each setter stores its value and rebuilds the background in refreshBackground. An image
 * overrides everything; otherwise the button gets a shape filled with the explicit colour or the
 * model's theme colour, with a stroke only when the thickness is positive. init must run first,
 * because it sets the theme that refreshBackground and the image setters read. The Back and Scan
 * listeners cast the context to Activity or to SwingShellMainView.
 */
package telroRo.swingButton.forms;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import telroRo.swingButton.classes.SwingButtonActionType;
import telroRo.swingButton.classes.SwingButtonConfig;

import oblaVex.swingShell.forms.swingShellMainView.SwingShellMainView;
import oblaVex.swingUITheme.SwingUITheme;
import oblaVex.swingUtils.SwingConvert;

/**
 * A button in the look of the theme. Its model gives its background (0: none, 1: the theme's
 * button), unless it has a colour or an image of its own; corners and border are drawn around it.
 */
public class SwingButton extends AppCompatButton {

    /**
     * Kept from init for the casts inside setAction's click listeners.
     */
    private Context context;
    private SwingUITheme uiTheme;
    private SwingButtonConfig buttonConfig;
    private boolean dimWhenDisabled;
    private int model;
    private Bitmap image;
    /**
     * These boxed fields stay null while unset, and refreshBackground reads null as: use the theme
     * colour, draw no stroke, keep a square corner.
     */
    private Integer bgColor;
    private Integer borderColor;
    private Integer borderThickness;
    private Integer cornerTopLeft;
    private Integer cornerTopRight;
    private Integer cornerBottomRight;
    private Integer cornerBottomLeft;

    public SwingButton(Context context) {
        super(context);
    }

    public SwingButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param dimWhenDisabled The button turns pale while it is disabled
     */
    public void init(Context context, SwingUITheme uiTheme, boolean dimWhenDisabled) {
        this.context = context;
        this.uiTheme = uiTheme;
        this.dimWhenDisabled = dimWhenDisabled;

        setAllCaps(false);
        setTextColor(uiTheme.getParameterAsUIColor("ControlEdition", "Button.TextColor", "2F3B46"));
        setPadding(SwingConvert.dpValueOf(10, context), 0, SwingConvert.dpValueOf(10, context), 0);
        // Draws the first background with model 0 and no colour, so the button is transparent
        // unless the theme sets Button.Model0.BackgroundColor.
        refreshBackground();
    }

    public void setButtonConfig(SwingButtonConfig buttonConfig) {
        this.buttonConfig = buttonConfig;
    }

    public void setAction(SwingButtonActionType action) {
        // Back and Scan replace any earlier click listener, and None changes nothing. If the
        // context is not of the expected type, the cast fails only when the button is clicked.
        if (action == SwingButtonActionType.Back) {
            setOnClickListener(view -> ((Activity) context).onBackPressed());
        } else if (action == SwingButtonActionType.Scan) {
            setOnClickListener(view -> ((SwingShellMainView) context).getApplicationData().getShell().getBarcodeScannerManager().scan());
        }
    }

    public void setModel(int model) {
        this.model = model;
        refreshBackground();
    }

    public void setBgColor(int color) {
        this.bgColor = color;
        refreshBackground();
    }

    /** The background image, instead of the model's or colour's background */
    public void setImage(Bitmap image) {
        this.image = image;
        refreshBackground();
    }

    public void setLeftImage(String imageCode) {
        // Index 2 of getCompoundDrawables is the right drawable, so setting the left one keeps the
        // right; setRightImage keeps index 0 the same way.
        setCompoundDrawablesWithIntrinsicBounds(uiTheme.themeImageDrawable(imageCode), null, getCompoundDrawables()[2], null);
    }

    public void setRightImage(String imageCode) {
        setCompoundDrawablesWithIntrinsicBounds(getCompoundDrawables()[0], null, uiTheme.themeImageDrawable(imageCode), null);
    }

    /**
     * In the Weavy design, corners left all null, border colour and thickness take the theme's
     * values. Without any corner the button keeps square corners.
     */
    public void setCornerRadius(Integer backgroundColor, Integer borderColor, Integer borderThickness,
                                Integer cornerTopLeft, Integer cornerTopRight, Integer cornerBottomRight, Integer cornerBottomLeft) {
        if (uiTheme.isDesignWeavy()) {
            if (cornerTopLeft == null && cornerTopRight == null && cornerBottomRight == null && cornerBottomLeft == null) {
                // One missing corner is not enough: the defaults apply only when all four are
                // null, and then each corner gets the theme radius, or 4 if the theme has none.
                cornerTopLeft = cornerTopRight = cornerBottomRight = cornerBottomLeft =
                        uiTheme.getParameterAsInteger("ControlEdition", "Button.CornerRadius", "4");
            }
            if (borderColor == null) {
                borderColor = uiTheme.getParameterAsUIColor("ControlEdition", "Button.BorderColor", "2F3B4626");
            }
            if (borderThickness == null) {
                borderThickness = uiTheme.getParameterAsInteger("ControlEdition", "Button.BorderThickness", "1");
            }
        }

        // A null colour keeps the previous one, but border and corners are overwritten in every
        // call, so passing null clears them.
        if (backgroundColor != null) {
            this.bgColor = backgroundColor;
        }
        this.borderColor = borderColor;
        this.borderThickness = borderThickness;
        this.cornerTopLeft = cornerTopLeft;
        this.cornerTopRight = cornerTopRight;
        this.cornerBottomRight = cornerBottomRight;
        this.cornerBottomLeft = cornerBottomLeft;
        refreshBackground();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (dimWhenDisabled) {
            setAlpha(enabled ? 1f : 0.5f);
        }
    }

    private void refreshBackground() {
        // While an image is set, corners, border and colour are ignored.
        if (image != null) {
            setBackground(new BitmapDrawable(getResources(), image));
            return;
        }

        GradientDrawable shape = new GradientDrawable();
        float tl = radius(cornerTopLeft), tr = radius(cornerTopRight), br = radius(cornerBottomRight), bl = radius(cornerBottomLeft);
        // Eight values, an x and a y radius for each corner, going clockwise from the top left;
        // equal pairs keep every corner circular.
        shape.setCornerRadii(new float[]{ tl, tl, tr, tr, br, br, bl, bl });
        // Model 1 with no theme entry gives E3E8ED, and any other model, such as 0, falls back to
        // fully transparent.
        shape.setColor(bgColor != null ? bgColor :
                uiTheme.getParameterAsUIColor("ControlEdition", "Button.Model" + model + ".BackgroundColor", model == 1 ? "E3E8ED" : "00000000"));

        // No stroke unless the thickness is above 0; its colour falls back to a translucent black
        // when none was given.
        if (borderThickness != null && borderThickness > 0) {
            shape.setStroke(SwingConvert.dpValueOf(borderThickness, getContext()),
                    borderColor != null ? borderColor : SwingConvert.stringToUIColor("#00000026"));
        }
        setBackground(shape);
    }

    private float radius(Integer corner) {
        // A null corner gives radius 0, which is a square corner; a set corner goes through
        // dpValueOf, like the stroke width.
        return (corner != null) ? SwingConvert.dpValueOf(corner, getContext()) : 0;
    }
}
