/*
 * Extends the shared parser with the text box's own settings. They are written into the
 * SwingTextBoxConfig that is also passed up as the shared config, so one object receives both
 * kinds.
 */
package telroRo.swingTextBox.classes;

import telroRo.swingControl.classes.SwingControlXmlParser;

import oblaVex.swingUtils.SwingConvert;

/**
 *  Reads the XML configuration of a SwingTextBox: besides the shared settings, keyboardType (an
 *  InputType value), inlineEdition, clearButton, hideSkin, password and placeHolder
 */
public class SwingTextBoxXmlParser extends SwingControlXmlParser
{
	/**
	 * The same object as the base class's config, kept here with its subclass type to reach the
	 * text box setters.
	 */
	private final SwingTextBoxConfig config;

	public SwingTextBoxXmlParser( String xmlInput, SwingTextBoxConfig config )
	{
		super( xmlInput, config );
		this.config = config;
	}

	@Override
	protected boolean parseSetting( String name, String value )
	{
		switch ( name )
		{
			// Integer.parseInt throws on non-numeric text, which ends the whole parse with false.
			case "keyboardType": config.setKeyboardType( Integer.parseInt( value ) ); break;
			case "inlineEdition": config.setInlineEdition( SwingConvert.stringToBoolean( value ) ); break;
			case "clearButton": config.setClearButton( SwingConvert.stringToBoolean( value ) ); break;
			case "hideSkin": config.setHideSkin( SwingConvert.stringToBoolean( value ) ); break;
			case "password": config.setPassword( SwingConvert.stringToBoolean( value ) ); break;
			case "placeHolder": config.setPlaceHolder( value ); break;
			default: return false;
		}
		return true;
	}
}
