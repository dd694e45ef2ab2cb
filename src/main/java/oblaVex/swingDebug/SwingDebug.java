package oblaVex.swingDebug;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * The debug log of the session: the lines logged since the start, newest first.
 */
public class SwingDebug {
    private final List<SwingDebugItem> lastDebugLines = new ArrayList<>();

    public synchronized void addDebug(String module, String caller, String function, String message, String description, SwingDebugLogLevel level, Context context) {
        lastDebugLines.add(0, new SwingDebugItem(module, caller, function, message, description, level.name()));
        Log.d("SwingMobile", "[" + caller + "]{" + function + "} " + message);
    }

    public List<SwingDebugItem> getLastDebugLines() {
        return lastDebugLines;
    }

    /** The exception's message, or its class name when it has none */
    public static String getExceptionShortMsg(Exception e) {
        return (e.getMessage() != null) ? e.getMessage() : e.getClass().getSimpleName();
    }
}
