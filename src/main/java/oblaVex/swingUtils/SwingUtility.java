package oblaVex.swingUtils;

/**
 * Helpers of the program's views and files.
 */
public class SwingUtility {

    /** The text without its HTML tags; its line breaks stay */
    public static CharSequence removeHtmlTag(String value) {
        return value.replaceAll("<[^>]*>", "");
    }
}
