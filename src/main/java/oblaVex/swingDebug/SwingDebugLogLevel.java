/*
 * Maps each level to the short code that the debug log writes in its level field.
 */
package oblaVex.swingDebug;

/** The level of a debug line, with the code the log keeps of it */
public enum SwingDebugLogLevel {
    INFORMATION("INFO"),
    WARNING("WARN"),
    ERROR("ERROR");

    private final String code;

    SwingDebugLogLevel(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
