// Stand-in (stubs/): the crash-report service client, not served here; see the class comment and the README.
package com.google.firebase.crashlytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the crash-report service client (not served here): it keeps the custom keys that
 * would go with a crash report, and sends nothing.
 */
public class FirebaseCrashlytics {
    private static final FirebaseCrashlytics instance = new FirebaseCrashlytics();
    private final Map<String, String> customKeys = new HashMap<>();

    /**
     * Needs no initialised Firebase app here, unlike Firebase, whose getInstance throws
     * IllegalStateException when the default app is not initialised.
     */
    public static FirebaseCrashlytics getInstance() {
        return instance;
    }

    public void setCustomKey(String key, String value) {
        customKeys.put(key, value);
    }
}
