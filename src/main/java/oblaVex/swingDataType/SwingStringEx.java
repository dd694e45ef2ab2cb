/*
 * Wraps a StringBuilder that callers append to and reset, and gathers static string helpers: mask
 * formatting, case-insensitive search, literal replace and split, and lowercasing that does not
 * depend on the locale. The instance methods share only the builder, and the static helpers keep
 * no state.
 */
package oblaVex.swingDataType;

import java.util.IllegalFormatException;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * A text built by appending to it, and the string helpers of the program.
 */
public class SwingStringEx {
    private final StringBuilder text;

    public SwingStringEx() {
        this("", 16);
    }

    public SwingStringEx(String value, int capacity) {
        text = new StringBuilder(capacity).append(value);
    }

    public StringBuilder getText() {
        return text;
    }

    public void innerAppend(String value) {
        text.append(value);
    }

    public void reset() {
        text.setLength(0);
    }

    /**
     * Applies a display mask: a format with one argument, the value itself ("%s kg") or, for a
     * numeric conversion, the number it holds ("%.2f", "%05d"). A value that does not fit the mask
     * is shown as it is.
     */
    public static String formatString(String value, String mask) {
        if (value == null || value.length() == 0) {
            return value;
        }

        // Tries the mask with the raw text, then as a Double, then as a Long. "%s kg" takes "5" at
        // once and gives "5 kg". "%.2f" fails on a String, so "3.5" is tried as 3.5 and gives
        // "3.50". "%05d" fails on both String and Double, so "42" is tried as 42 and gives
        // "00042".
        for (Object argument : new Object[]{ value, toNumber(value, false), toNumber(value, true) }) {
            // A text that does not parse as the number type gives null and is skipped, so "abc"
            // with "%05d" falls through to the raw value.
            if (argument != null) {
                try {
                    return String.format(mask, argument);
                } catch (IllegalFormatException e) {
                    // Next kind of argument
                }
            }
        }

        return value;
    }

    /**
     * Parses the trimmed text as a Long or a Double, and gives null when it is no such number.
     */
    private static Object toNumber(String value, boolean integer) {
        try {
            return integer ? (Object) Long.valueOf(value.trim()) : (Object) Double.valueOf(value.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** The index of the first occurrence of search in value, -1 when there is none */
    public static int indexOf(String search, String value, boolean ignoreCase) {
        // With ignoreCase, both texts are lowered in the root locale before the search, so the
        // index points into the lowered value.
        return ignoreCase ? toLower(value).indexOf(toLower(search)) : value.indexOf(search);
    }

    /** Replaces every occurrence of the text (not a pattern) */
    public static String replace(String value, String search, String replacement) {
        return value.replace(search, replacement);
    }

    /** The parts between the separators (a text, not a pattern), empty parts included */
    public static String[] split(String value, String separator) {
        // Quoting makes regex characters in the separator literal, and the limit -1 keeps trailing
        // empty parts: "a;;b;" split on ";" gives "a", "", "b", "".
        return value.split(Pattern.quote(separator), -1);
    }

    public static String toLower(String value) {
        // The root locale lowers text the same way whatever the device's language is.
        return value.toLowerCase(Locale.ROOT);
    }
}
