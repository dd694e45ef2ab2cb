/*
 * A navigation bar button: a relative layout that wraps one centred white TextView, whose font and
 * size come from the theme's NavigationBar parameters under the button's theme code. The
 * constructor builds the text view and then sets the size for the starting orientation. The size
 * is read from the theme only in changeInterfaceOrientation, so that method must run again
 * whenever the orientation changes. The button code is a tag that callers set and later match
 * against.
 */
package oblaVex.swingNavigationController;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.RelativeLayout;

import oblaVex.swingUITheme.SwingUITheme;
import oblaVex.swingUtils.SwingConvert;
import oblaVex.swingUtils.swingFonts.SwingFontManager;

/*
 * A button of the navigation bar, found by its code. Its font and sizes come from the theme's
 * NavigationBar section under its theme code (for example "BackButton.Portrait.FontSize").
 */
public class SwingNavigationBarButtonView extends RelativeLayout {

	public enum SwingNavigationBarButtonType {
		TEXT
	}

	private SwingUITheme uiTheme;
	private String themeCode;
	private String buttonCode;
	private TextView buttonText;

	public SwingNavigationBarButtonView(SwingUITheme uiTheme, String themeCode, SwingNavigationBarButtonType buttonType, boolean isLandscapeMode, Context context)
	{
		super(context);
		this.uiTheme = uiTheme;
		this.themeCode = themeCode;

		buttonText = new TextView(context);
		buttonText.setGravity(Gravity.CENTER);
		buttonText.setTextColor(Color.WHITE);
		// The font name is read under themeCode + ".FontName", for example "BackButton.FontName",
		// and a name that depends on isDesignWeavy is passed in as well: OpenSans-Regular for
		// Weavy, Helvetica-Regular otherwise.
		buttonText.setTypeface(SwingFontManager.getFont(uiTheme.getParameterAsString("NavigationBar", themeCode + ".FontName", uiTheme.isDesignWeavy() ? "OpenSans-Regular" : "Helvetica-Regular"), context));
		// 8 dp is converted to pixels, so the padding keeps the same physical size at any screen
		// density.
		int padding = SwingConvert.dpValueOf(8, context);
		buttonText.setPadding(padding, padding, padding, padding);
		// The text view wraps its content, so its size follows the text plus its padding.
		addView(buttonText, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		// Runs last, once the text view it sizes exists.
		changeInterfaceOrientation(isLandscapeMode);
	}

	public String getButtonCode() {
		return buttonCode;
	}

	public void setButtonCode(String buttonCode) {
		this.buttonCode = buttonCode;
	}

	public void setButtonText(String text) {
		buttonText.setText(text);
	}

	public void setButtonTextColor(int color) {
		buttonText.setTextColor(color);
	}

	public boolean isHidden() {
		// INVISIBLE and GONE both count as hidden.
		return getVisibility() != View.VISIBLE;
	}

	/**
	 * Acts as if the user had tapped the button.
	 */
	public void sendTouchEvent() {
		// performClick runs the click listener as a tap would, without any touch event.
		performClick();
	}

	public void changeInterfaceOrientation(boolean isLandscapeMode) {
		String orientation = isLandscapeMode ? ".Landscape" : ".Portrait";
		// Reads, for example, "BackButton.Landscape.FontSize", with "16" passed as text. The value
		// goes through SwingConvert.spFontSize before it is applied.
		buttonText.setTextSize(SwingConvert.spFontSize(uiTheme.getParameterAsFloat("NavigationBar", themeCode + orientation + ".FontSize", "16")));
	}
}
