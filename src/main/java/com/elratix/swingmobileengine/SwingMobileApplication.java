/*
 * Holds process-wide state in static fields: a parameter map filled by setParameter, flags derived
 * from two of the parameters, and one shared SwingDebug. Setting SWING_VERSION or SOLUTION
 * recomputes swingV4 or weavy at once, so those two flags always match the latest value set.
 */
package com.elratix.swingmobileengine;

import android.app.Application;

import java.util.HashMap;

import oblaVex.swingDebug.SwingDebug;

/**
 * The application: keeps the parameters that the launcher sets, the global flags that follow them
 * and the debug log shared by the whole program.
 */
public class SwingMobileApplication extends Application {

    // Device formats, also used as the ids of the company form's radio buttons
    public static final int DEVICE_FORMAT_AUTO = 1;
    public static final int DEVICE_FORMAT_TABLET = 2;
    public static final int DEVICE_FORMAT_SMARTPHONE = 3;

    /** Extra key under which a URL of the application's scheme is handed on */
    public static final String IPC_URL_SCHEME = "IPC_URL_SCHEME";

    /**
     * Global switches read across the program; only swingV4 and weavy are set in this class.
     */
    public static boolean swingMobileStarted = false;
    public static boolean swingV4 = false;
    public static boolean weavy = false;
    public static boolean lockApplication = false;
    public static boolean debugDontTranslateText = false;
    public static boolean debugDisplayControlsOutline = false;

    /**
     * Static, so all instances and the static getParameter share one map, though only the instance
     * method setParameter writes to it.
     */
    private static final HashMap<String, String> parameters = new HashMap<>();
    private static final SwingDebug debug = new SwingDebug();
    private String registrationId;

    public void setParameter(String code, Object value) {
        // Values are stored as text. setParameter("SWING_VERSION", 4) stores "4" and sets swingV4,
        // but 4.0 stores "4.0" and clears it; a null value is stored as "null".
        parameters.put(code, String.valueOf(value));
        if (code.equals("SWING_VERSION")) {
            swingV4 = "4".equals(parameters.get(code));
        }
        else if (code.equals("SOLUTION")) {
            weavy = "WEAVY".equals(parameters.get(code));
        }
    }

    /** The value set for the code, "" when none was set */
    public static String getParameter(String code) {
        String value = parameters.get(code);
        // Never returns null, so callers can compare the result without a null check.
        return (value != null) ? value : "";
    }

    public static int getDefaultDeviceFormat() {
        return DEVICE_FORMAT_AUTO;
    }

    public static SwingDebug getDebug() {
        return debug;
    }

    /** Keeps the registration id that the push service gave */
    public void onRegister(String registrationId) {
        this.registrationId = registrationId;
    }
}
