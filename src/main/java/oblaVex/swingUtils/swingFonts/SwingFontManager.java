/*
 * Loads each font once from the assets and keeps it in a static map shared by all callers. getFont
 * is synchronized, so only one thread at a time reads or fills that map. A null or empty name
 * gives the default font and is not stored.
 */
package oblaVex.swingUtils.swingFonts;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import java.util.HashMap;

/**
 * The fonts of the application by name: the assets' fonts/NAME.ttf, the default font for a name
 * that has none.
 */
public class SwingFontManager {
    public static final Typeface DEFAULT_REGULAR = Typeface.DEFAULT;
    public static final Typeface DEFAULT_BOLD = Typeface.DEFAULT_BOLD;
    private static final HashMap<String, Typeface> fonts = new HashMap<>();

    public static synchronized Typeface getFont(String name, Context context) {
        if (name == null || name.isEmpty()) {
            return DEFAULT_REGULAR;
        }
        Typeface font = fonts.get(name);
        if (font == null) {
            try {
                // "OpenSans-Regular" is read from fonts/OpenSans-Regular.ttf.
                font = Typeface.createFromAsset(context.getAssets(), "fonts/" + name + ".ttf");
            } catch (RuntimeException e) {
                Log.w("SwingMobile", "[SwingFontManager]{getFont} No font " + name);
                font = DEFAULT_REGULAR;
            }
            // A missing font is stored as the default too, so its warning is logged once and the
            // asset is not searched for again.
            fonts.put(name, font);
        }
        return font;
    }
}
