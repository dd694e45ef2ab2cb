/*
 * Maps each button setting name to a typed setter on the same SwingButtonConfig object that is
 * handed to the base parser.
 */
package telroRo.swingButton.classes;

import telroRo.swingControl.classes.SwingControlXmlParser;

import oblaVex.swingUtils.SwingConvert;

/**
 * Reads the XML configuration of a SwingButton: besides the shared settings, model, imageCode,
 * action (a SwingButtonActionType name), shadowOffsetX, shadowOffsetY and shadowColor.
 */
public class SwingButtonXmlParser extends SwingControlXmlParser {
    private final SwingButtonConfig config;

    public SwingButtonXmlParser(String xmlInput, SwingButtonConfig config) {
        super(xmlInput, config);
        this.config = config;
    }

    /**
     * Returns true once a name is handled and false for any other name, which leaves the config
     * untouched.
     */
    @Override
    protected boolean parseSetting(String name, String value) {
        switch (name) {
            // A malformed number throws NumberFormatException here, and Float.parseFloat does the
            // same for the shadow offsets.
            case "model": config.setModel(Integer.parseInt(value)); break;
            case "imageCode": config.setImageCode(value); break;
            // valueOf needs the exact, case-sensitive constant name (None, Back or Scan) and
            // throws IllegalArgumentException for anything else.
            case "action": config.setAction(SwingButtonActionType.valueOf(value)); break;
            case "shadowOffsetX": config.setShadowOffsetX(Float.parseFloat(value)); break;
            case "shadowOffsetY": config.setShadowOffsetY(Float.parseFloat(value)); break;
            case "shadowColor": config.setShadowColor(SwingConvert.stringToUIColor(value)); break;
            default: return false;
        }
        return true;
    }
}
