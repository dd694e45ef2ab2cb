/*
 * Static helper for formatting that does not depend on the device locale.
 */
package com.belvomex.utils;

import java.util.Locale;

public final class StringUtils {
    private StringUtils() {
    }

    /** String.format with a fixed locale, so logs read the same on every device. */
    public static String format(String format, Object... args) {
        // Locale.US fixes the decimal mark: "%.2f" of 1.5 gives "1.50" even on a device whose
        // locale writes "1,50".
        return String.format(Locale.US, format, args);
    }
}
