/*
 * Holds a button's look and behaviour, fills it from an XML config code at construction, and
 * pushes it onto a SwingButton in applyConfig. Inherited fields (text, font, colours, border,
 * corners, side images) sit alongside the button-only ones here: model, image code, action and
 * shadow. The UI theme picks the fallback font, the alignment and the image lookup, so one config
 * can render differently per design.
 */
package telroRo.swingButton.classes;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;

import telroRo.swingButton.forms.SwingButton;
import telroRo.swingControl.classes.SwingControlConfig;

import oblaVex.swingLanguage.SwingLanguage;
import oblaVex.swingUITheme.SwingUITheme;
import oblaVex.swingUtils.swingFonts.SwingFontManager;

public class SwingButtonConfig extends SwingControlConfig {

    private int model;
    private String imageCode;
    private SwingButtonActionType action;

    private SwingUITheme uiTheme;
    private Context context;

    private float  shadowOffsetX;
    private float  shadowOffsetY;
    /**
     * Boxed so that null means no shadow. applyConfig draws one only after a colour is set.
     */
    private Integer shadowColor;

    public SwingButtonConfig(Context context, String configCode, SwingUITheme uiTheme) {
        this.context = context;
        this.uiTheme = uiTheme;

        // A null or empty code skips parsing, so fields keep Java defaults such as model 0 and a
        // null action.
        if(configCode != null && configCode.length() > 0) {
            SwingButtonXmlParser swingButtonXmlParser = new SwingButtonXmlParser(configCode, this);

            // The parser receives this instance. A failure is only logged, so the object stays
            // usable with whatever fields were set.
            if(!swingButtonXmlParser.parseXmlData()) {
                Log.e("SwingButtonConfig", "Error loading configuration");
            }
        }
    }

    /**
     * The button gets this config before any other setter runs. This call may also change
     * borderThickness as a side effect.
     */
    public void applyConfig(SwingButton btnExec) {
        // Set the params of Button
        btnExec.setButtonConfig(this);

        RelativeLayout.LayoutParams btnParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        btnParams.alignWithParent = true;

        // Set the text (and possible translation of it)
        String textToShow = (languageKey != null ? SwingLanguage.getInstance().getTextWithKey(languageKey) : text);
        // A set languageKey takes priority, and the plain text is then ignored.
        btnExec.setText(textToShow);

        // setting Font
        String fontNameToUse;
        if(fontName != null && !fontName.isEmpty()) {
            fontNameToUse = fontName;
        } else {
            fontNameToUse = (uiTheme.isDesignWeavy() ? "OpenSans-Regular" : "Helvetica-Bold");
        }

        Typeface customTypeface = SwingFontManager.getFont(fontNameToUse, context);
        btnExec.setTypeface(customTypeface);
        btnExec.setTextSize((fontSize > 0 ? fontSize : 14.0F));

        // setting gravity and textalignment
        if(uiTheme.isDesignWeavy()) {
            // Weavy
            btnExec.setTextAlignment(View.TEXT_ALIGNMENT_GRAVITY);
            // textAlignment is OR'd into Gravity flags with CENTER_VERTICAL, so here it is read as
            // a Gravity value.
            btnExec.setGravity(Gravity.CENTER_VERTICAL | textAlignment);
        } else {
            // Other designs
            btnExec.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            btnExec.setGravity(Gravity.CENTER);
        }

        btnExec.setLayoutParams(btnParams);

        // Set the text color if presented
        if(textColor != null) {
            btnExec.setTextColor(textColor);
        }

        // Set the background color if presented
        if(backgroundColor != null) {
            btnExec.setBgColor(backgroundColor);
        }

        // Set the action
        btnExec.setAction(action);

        // Set the background image (or model image)
        if(imageCode != null && !imageCode.isEmpty()) {
            // A non-empty image code takes the place of the model, which is used only when no
            // image code is set.
            btnExec.setImage(uiTheme.themeImage(imageCode));

            if(uiTheme.isDesignWeavy() && borderThickness == null) {
                // This writes back into the config, so later applyConfig calls also see 0. An
                // explicit thickness is kept.
                borderThickness = 0;
            }
        } else {
            btnExec.setModel(model);
        }

        // Shadow layer
        if(shadowColor != null) {
            // The blur radius is fixed at 0.5, and the offsets stay 0 unless set.
            btnExec.setShadowLayer((float)0.5, shadowOffsetX, shadowOffsetY, shadowColor);
        }

        // Runs after the image or model step, and may receive null colour or border values the
        // config left unset.
        btnExec.setCornerRadius(backgroundColor, borderColor, borderThickness, cornerTopLeft, cornerTopRight, cornerBottomRight, cornerBottomLeft);

        if(leftImageCode != null && !leftImageCode.isEmpty()) {
            btnExec.setLeftImage(leftImageCode);
        }

        if(rightImageCode != null && !rightImageCode.isEmpty()) {
            btnExec.setRightImage(rightImageCode);
        }
    }

    public SwingButtonActionType getAction() {
        return action;
    }

    public String getImageCode() {
        return imageCode;
    }

    public int getModel() {
        return model;
    }

    public void setAction(SwingButtonActionType action) {
        this.action = action;
    }

    public void setImageCode(String imageCode) {
        this.imageCode = imageCode;
    }

    public void setModel(int model) {
        this.model = model;
    }

    public void setShadowOffsetX(float shadowOffsetX) {
        this.shadowOffsetX = shadowOffsetX;
    }

    public void setShadowOffsetY(float shadowOffsetY) {
        this.shadowOffsetY = shadowOffsetY;
    }

    public void setShadowColor(int shadowColor) {
        this.shadowColor = shadowColor;
    }
}
