/*
 * Holds the fields of one debug entry, all fixed at creation. The level is kept as its log code,
 * such as "WARN", not as the enum.
 */
package oblaVex.swingDebug;

/**
 * One line of the debug log.
 */
public class SwingDebugItem {
    private final String module;
    private final String caller;
    private final String function;
    private final String message;
    private final String description;
    /**
     * The code from SwingDebugLogLevel.getCode, as SwingDebug passes it.
     */
    private final String logLevel;

    public SwingDebugItem(String module, String caller, String function, String message, String description, String logLevel) {
        this.module = module;
        this.caller = caller;
        this.function = function;
        this.message = message;
        this.description = description;
        this.logLevel = logLevel;
    }

    public String getModule() { return module; }
    public String getCaller() { return caller; }
    public String getFunction() { return function; }
    public String getMessage() { return message; }
    public String getDescription() { return description; }
    public String getLogLevel() { return logLevel; }
}
