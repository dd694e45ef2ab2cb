/*
 * One shared holder of the current language code, "EN" by default, together with the lookup of
 * display texts by key. A lookup returns its default: the key itself, a SwingLanguageKeys
 * constant's built-in wording, or the given text. While the debug flag is on, it returns the key
 * instead.
 */
package oblaVex.swingLanguage;

import com.elratix.swingmobileengine.SwingMobileApplication;

/**
 * The texts shown to the user, by key, in the current language. A key without a text of its own
 * gives its default: the built-in wording of its SwingLanguageKeys constant, or the given string.
 */
public class SwingLanguage {
    /**
     * Created when the class loads, so getInstance never returns null.
     */
    private static final SwingLanguage instance = new SwingLanguage();
    private String codeLanguage = "EN";

    public static SwingLanguage getInstance() {
        return instance;
    }

    public String getCodeLanguage() {
        return codeLanguage;
    }

    public void setCodeLanguage(String codeLanguage) {
        this.codeLanguage = codeLanguage;
    }

    public String getTextWithKey(String key) {
        // The key serves as its own default, so a key looked up this way shows as itself.
        return getTextWithKey(key, key);
    }

    public String getTextWithKey(String key, SwingLanguageKeys defaultKey) {
        // The constant supplies the text to show when the flag is off.
        return getTextWithKey(key, defaultKey.getDefaultTranslation());
    }

    public String getTextWithKey(String key, String defaultText) {
        // The debug option shows the keys instead of their texts
        return SwingMobileApplication.debugDontTranslateText ? key : defaultText;
    }
}
