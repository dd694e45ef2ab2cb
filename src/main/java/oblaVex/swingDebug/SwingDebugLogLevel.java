package oblaVex.swingDebug;

public enum SwingDebugLogLevel {
    INFORMATION,
    WARNING,
    ERROR
}
