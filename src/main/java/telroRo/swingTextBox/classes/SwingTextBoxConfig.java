package telroRo.swingTextBox.classes;

import android.graphics.Typeface;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;

import telroRo.swingControl.classes.SwingControlConfig;
import telroRo.swingTextBox.forms.SwingTextBox;

import swingMain.classes.SwingAppliData;

import oblaVex.swingUITheme.SwingUITheme;
import oblaVex.swingUtils.swingFonts.SwingFontManager;

/**
 *  Object containing the configuration of a SwingTextBox
 */
public class SwingTextBoxConfig extends SwingControlConfig
{
	// constants ----------------------------------------------------------------------------------------------
	public  static final int DEFAULT_TEXT_SIZE = 14;

	// data members -------------------------------------------------------------------------------------------
	private int keyboardType;
	private boolean inlineEdition;
	private boolean clearButton;
	private boolean hideSkin;

	private boolean password;
	private String placeHolder;

	private SwingAppliData appliData;

	// constructor --------------------------------------------------------------------------------------------
	/**
	 * Constructor 
	 * @param appliData The application data for loading the config
	 * @param xmlInput The xml configuration string
	 * @param uiTheme The application theme
	 */
	public SwingTextBoxConfig( SwingAppliData appliData, String xmlInput, SwingUITheme uiTheme )
	{
		// init the object
		this.appliData = appliData;

		// A null or empty string leaves every option at its Java default: no keyboard type, no
		// inline edition, no clear button, no password and no placeholder. A failed parse is only
		// logged, and the object is still returned.
		if (xmlInput != null && xmlInput.length() > 0)
		{
			// launch the parsing of Xml
			SwingTextBoxXmlParser xmlParser = new SwingTextBoxXmlParser( xmlInput, this );

			if ( !xmlParser.parseXmlData() )
				Log.e( "SwingTextBoxConfig", "Error loading configuration" );
		}
	}

	/**
	 * @param view The text box to configure
	 */
	public void applyConfig( SwingTextBox view )
	{
		// apply default configuration
		Typeface typeface = SwingFontManager.getFont(
				fontName != null && fontName.length() > 0 ? fontName :
						appliData.getUITheme().isDesignWeavy() ? "OpenSans-Regular" : "Helvetica-Regular",
				                                            appliData.getActivity());
		view.setTypeface( typeface );
		// A size of zero or less falls back to 14sp on Weavy themes and to 17sp otherwise.
		view.setTextSize( TypedValue.COMPLEX_UNIT_SP, fontSize > 0 ? fontSize :
				appliData.getUITheme().isDesignWeavy() ?
				DEFAULT_TEXT_SIZE : 17 );
		view.setGravity( Gravity.CENTER_VERTICAL | textAlignment );
		view.getControlProperties().setInlineEdition( inlineEdition );
		view.setHint( appliData.getTranslator().getTranslatedString( placeHolder ) );
		view.getControlProperties().setPassword(this.password);
		// Must stay after setInlineEdition and setPassword, because the text box reads both flags
		// from its control properties when the keyboard type is applied.
		view.setKeyboardType( this.keyboardType );

		// apply custom configuration
		if (this.textColor != null)
			view.setTextColor(this.textColor );

		// If the view already has corners stored, this rebuilds the rounded shape. The
		// setCornerRadius call below then rebuilds it again from this config.
		if (this.backgroundColor != null )
			view.setBgColor( this.backgroundColor );

		if ( this.displayMask != null && !this.displayMask.isEmpty() )
		{
			view.getControlProperties().setDisplayMask( this.displayMask );
		}

		// add the clear button
		if ( inlineEdition ) {
			// The clear button is only offered for inline edition; otherwise the flag has no
			// effect.
			view.showClearButton( clearButton );
		}

		if ( hideSkin )
		{
			// Removes only the inner field's background; the outer rounded shape from
			// setCornerRadius still draws.
			view.setBg( null );
		}

		// add corner radius
		view.setCornerRadius( this.backgroundColor, this.borderColor, this.borderThickness,
				this.cornerTopLeft, this.cornerTopRight, this.cornerBottomRight, this.cornerBottomLeft );

		if (this.leftImageCode != null && !this.leftImageCode.isEmpty()) {
			view.setLeftImage(this.leftImageCode);
		}

		if (this.rightImageCode != null && !this.rightImageCode.isEmpty()) {
			view.setRightImage(this.rightImageCode);
		}
	}

	// setters and getters ------------------------------------------------------------------------------------

	/**
	 *
	 * @param keyboardType The keyboard type
	 */
	public void setKeyboardType(int keyboardType)
	{
		this.keyboardType = keyboardType;
	}

	/**
	 * @param inlineEdition The value for the flag
	 */
	public void setInlineEdition(boolean inlineEdition)
	{
		this.inlineEdition = inlineEdition;
	}

	/**
	 * @param password The value for "is password"
	 */
	public void setPassword(boolean password)
	{
		this.password = password;
	}

	/**
	 * @param clearButton The value for "clearButton"
	 */
	public void setClearButton(boolean clearButton) { this.clearButton = clearButton; }

	/**
	 *
	 * @param hideSkin The value for hideSkin
	 */
	public void setHideSkin( boolean hideSkin )
	{
		this.hideSkin = hideSkin;
	}

	/**
	 * @param placeHolder The value for the placeholder
	 */
	public void setPlaceHolder(String placeHolder)
	{
		this.placeHolder = placeHolder;
	}
}
