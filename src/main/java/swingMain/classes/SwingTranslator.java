/*
 * Translates strings that name a language key; any other string passes through unchanged.
 */
package swingMain.classes;

import oblaVex.swingLanguage.SwingLanguage;
import oblaVex.swingLanguage.SwingLanguageKeys;

/**
 * Translates the strings of the configuration: a language key gives its text in the current
 * language, any other string (a label, an SQL query) stays as it is.
 */
public class SwingTranslator {

    public String getTranslatedString(String value) {
        if (value == null) {
            return null;
        }
        try {
            // valueOf throws for a string that names no key, such as a query, and that string is
            // returned as given.
            return SwingLanguage.getInstance().getTextWithKey(value, SwingLanguageKeys.valueOf(value));
        } catch (IllegalArgumentException e) {
            return value;
        }
    }
}
