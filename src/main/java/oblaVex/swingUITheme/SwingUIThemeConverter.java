/*
 * Binds a context, a theme and one section, so callers can read that section's dp parameters as
 * pixels without repeating the section name.
 */
package oblaVex.swingUITheme;

import android.content.Context;

import oblaVex.swingUtils.SwingConvert;

/**
 * Reads the dimensions of one section of the theme in pixels.
 */
public class SwingUIThemeConverter {
    private final Context context;
    private final SwingUITheme uiTheme;
    private final String section;

    public SwingUIThemeConverter(Context context, SwingUITheme uiTheme, String section) {
        this.context = context;
        this.uiTheme = uiTheme;
        this.section = section;
    }

    /** The parameter, a number of dp, in pixels */
    public float getDpValue(String name, String defaultValue) {
        // The default string goes through the same integer conversion as any theme value, then the
        // int pixel result is widened to float.
        return SwingConvert.dpValueOf(uiTheme.getParameterAsInteger(section, name, defaultValue), context);
    }
}
