/*
 * Keeps string parameters in a Properties map, loaded at construction from a file in the app's
 * private files directory. setParamWithCode changes only memory until updateFile rewrites the
 * whole file.
 */
package swingMain.classes;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * The application's parameters by code, kept in a file of the application's storage. Changes are
 * written to the file by updateFile.
 */
public class SwingAppliParameters {
    private final File file;
    private final Properties params = new Properties();

    public SwingAppliParameters(Context context) {
        file = new File(context.getFilesDir(), "SwingAppliParameters.properties");
        // A missing file leaves the map empty, so every code reads as its default.
        if (file.exists()) {
            try (FileInputStream in = new FileInputStream(file)) {
                params.load(in);
            } catch (IOException e) {
                // A read error is only logged; the object still works with whatever was loaded.
                Log.e("SwingMobile", "[SwingAppliParameters]{SwingAppliParameters} " + e.getMessage());
            }
        }
    }

    /** The value of the code, "" when it has none */
    public String getParamWithCode(String code) {
        return getParamWithCode(code, "");
    }

    public String getParamWithCode(String code, String defaultValue) {
        return params.getProperty(code, defaultValue);
    }

    public void setParamWithCode(String code, String value) {
        params.setProperty(code, value);
    }

    public void updateFile() {
        try (FileOutputStream out = new FileOutputStream(file)) {
            params.store(out, null);
        } catch (IOException e) {
            // A write error is only logged; the changes stay in memory.
            Log.e("SwingMobile", "[SwingAppliParameters]{updateFile} " + e.getMessage());
        }
    }
}
