/*
 * Pulls a control's configuration XML through an XmlPullParser and hands each element directly
 * under the root to the subclass's parseSetting first, and to the shared parseControlSetting only
 * when the subclass declines it. The subclass therefore wins on a name both know. The shared
 * values land in the SwingControlConfig given to the constructor, so a subclass must pass its own
 * config there to receive both kinds. A name neither side knows is logged and skipped, while a
 * value that fails to parse ends the pass.
 */
package telroRo.swingControl.classes;

import android.util.Log;
import android.util.Xml;
import android.view.Gravity;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;

import oblaVex.swingUtils.SwingConvert;

/**
 * Reads a control's XML configuration into its SwingControlConfig: one element per setting under
 * the root, for example {@code <config><text>OK</text><fontSize>16</fontSize><textColor>FFFFFF</textColor></config>}.
 * Colours are written RRGGBB or RRGGBBAA, alignments left, center or right, flags true or false.
 * The subclass reads the control's own settings, this class the shared ones.
 */
public abstract class SwingControlXmlParser {
    private final String xmlInput;
    private final SwingControlConfig config;

    protected SwingControlXmlParser(String xmlInput, SwingControlConfig config) {
        this.xmlInput = xmlInput;
        this.config = config;
    }

    /**
     * Stops at the first fault, a bad XML or value: the settings read before it stay set.
     * @return false on a fault
     */
    public boolean parseXmlData() {
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(xmlInput));

            while (parser.next() != XmlPullParser.END_DOCUMENT) {
                // Depth 2 picks only the root's direct children, since the root itself is at depth
                // 1.
                if (parser.getEventType() == XmlPullParser.START_TAG && parser.getDepth() == 2) {
                    String name = parser.getName();
                    // nextText reads the element's text up to its end tag and throws if the
                    // element holds a child element, which ends the pass with false; trimming
                    // drops the indentation around values.
                    String value = parser.nextText().trim();

                    // Short-circuit: the shared switch runs only when the subclass returns false,
                    // so a subclass can take over a shared name.
                    if (!parseSetting(name, value) && !parseControlSetting(name, value)) {
                        Log.w("SwingMobile", "[SwingControlXmlParser]{parseXmlData} Unknown setting " + name);
                    }
                }
            }
            return true;
        } catch (Exception e) {
            Log.e("SwingMobile", "[SwingControlXmlParser]{parseXmlData} " + e);
            return false;
        }
    }

    /** Sets the control's own setting of that name; false when the control has none */
    protected abstract boolean parseSetting(String name, String value);

    private boolean parseControlSetting(String name, String value) {
        switch (name) {
            case "text": config.text = value; break;
            case "languageKey": config.languageKey = value; break;
            case "fontName": config.fontName = value; break;
            // Float.parseFloat here and Integer.valueOf below throw NumberFormatException on text
            // such as "abc", which parseXmlData turns into false with the earlier settings kept.
            case "fontSize": config.fontSize = Float.parseFloat(value); break;
            case "textAlignment":
                // Any value other than center or right, including a misspelling or an empty
                // element, falls back to Gravity.LEFT.
                config.textAlignment = value.equals("center") ? Gravity.CENTER_HORIZONTAL : value.equals("right") ? Gravity.RIGHT : Gravity.LEFT;
                break;
            case "textColor": config.textColor = SwingConvert.stringToUIColor(value); break;
            case "backgroundColor": config.backgroundColor = SwingConvert.stringToUIColor(value); break;
            case "borderColor": config.borderColor = SwingConvert.stringToUIColor(value); break;
            case "borderThickness": config.borderThickness = Integer.valueOf(value); break;
            case "cornerTopLeft": config.cornerTopLeft = Integer.valueOf(value); break;
            case "cornerTopRight": config.cornerTopRight = Integer.valueOf(value); break;
            case "cornerBottomRight": config.cornerBottomRight = Integer.valueOf(value); break;
            case "cornerBottomLeft": config.cornerBottomLeft = Integer.valueOf(value); break;
            case "displayMask": config.displayMask = value; break;
            case "leftImageCode": config.leftImageCode = value; break;
            case "rightImageCode": config.rightImageCode = value; break;
            default: return false;
        }
        return true;
    }
}
