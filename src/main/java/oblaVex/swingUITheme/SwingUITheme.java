/*
 * Answers a screen's requests for look-and-feel values and theme images. Every typed getter goes
 * through getParameterAsString, which asks themeControl for the section and falls back to the
 * caller's default string. That string is then converted with SwingConvert or Float. Images are
 * read from the application's assets once per code and kept in a map shared by all callers, with
 * reads synchronized on the theme. themeImageDrawable wraps the same cached bitmap for views.
 */
package oblaVex.swingUITheme;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;

import com.elratix.swingmobileengine.SwingMobileApplication;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import oblaVex.swingUtils.SwingConvert;

/**
 * The look of the application: parameters by section and name, each with the default its caller
 * gives, and the images of the theme by code (the application's assets, theme/CODE.png).
 */
public class SwingUITheme {
    private final Context context;
    /**
     * Holds every code already tried, including null for codes whose asset failed to open, so a
     * missing image is looked up only once.
     */
    private final HashMap<String, Bitmap> images = new HashMap<>();

    public SwingUITheme(Context context) {
        this.context = context;
    }

    public boolean isDesignWeavy() {
        return SwingMobileApplication.weavy;
    }

    public String getParameterAsString(String section, String name, String defaultValue) {
        return themeControl(section).controlParameter(name, defaultValue);
    }

    public int getParameterAsInteger(String section, String name, String defaultValue) {
        return SwingConvert.stringToInteger(getParameterAsString(section, name, defaultValue));
    }

    public float getParameterAsFloat(String section, String name, String defaultValue) {
        try {
            return Float.parseFloat(getParameterAsString(section, name, defaultValue));
        } catch (NumberFormatException e) {
            // A value that does not parse falls back to parsing the default; a default that is not
            // a number throws from here.
            return Float.parseFloat(defaultValue);
        }
    }

    public int getParameterAsDpValue(String section, String name, String defaultValue) {
        return SwingConvert.dpValueOf(getParameterAsInteger(section, name, defaultValue), context);
    }

    public int getParameterAsUIColor(String section, String name, String defaultValue) {
        return SwingConvert.stringToUIColor(getParameterAsString(section, name, defaultValue));
    }

    /** The parameters of one section */
    public SwingUIThemeControl themeControl(String section) {
        // A new control is returned on each call, and the section does not change it.
        return new SwingUIThemeControl();
    }

    /** The theme's image of that code, null when the theme has none */
    public synchronized Bitmap themeImage(String code) {
        if (code == null || code.isEmpty()) {
            return null;
        }
        // containsKey rather than a null check on get, so a cached null still counts as tried and
        // is not opened again.
        if (!images.containsKey(code)) {
            try (InputStream in = context.getAssets().open("theme/" + code + ".png")) {
                images.put(code, BitmapFactory.decodeStream(in));
            } catch (IOException e) {
                Log.w("SwingMobile", "[SwingUITheme]{themeImage} No image " + code);
                images.put(code, null);
            }
        }
        return images.get(code);
    }

    public BitmapDrawable themeImageDrawable(String code) {
        Bitmap image = themeImage(code);
        // Each call makes a new drawable around the shared bitmap, so bounds set on one drawable
        // do not move another.
        return (image != null) ? new BitmapDrawable(context.getResources(), image) : null;
    }
}
