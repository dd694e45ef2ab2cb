/*
 * Records each debug entry in three places: at the head of an in-memory list capped at 500 lines,
 * in Logcat, and, when a context is given, as a line appended to the day's file under the app's
 * Documents/SwingDebug folder. The debug view receives the in-memory list itself. deleteFiles
 * empties the folder. addDebug is synchronized, so concurrent calls cannot interleave their list
 * updates or their file lines.
 */
package oblaVex.swingDebug;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import oblaVex.swingApplication.SwingApplication;
import oblaVex.swingFile.SwingFile;
import oblaVex.swingUtils.SwingConvert;

/**
 * The debug log: the last lines logged in the session, newest first, and a log file of the day in
 * the SwingDebug documents folder, one line "date;level;module;caller;function;message;description"
 * per entry, its fields cleaned with SwingConvert.cleanCSV.
 */
public class SwingDebug {
    /** The session keeps as many lines as the debug view shows at most */
    private static final int MAX_SESSION_LINES = 500;

    private final List<SwingDebugItem> lastDebugLines = new ArrayList<>();

    public synchronized void addDebug(String module, String caller, String function, String message, String description, SwingDebugLogLevel level, Context context) {
        // Inserting at index 0 keeps the newest line first, so the line past the cap is always the
        // oldest.
        lastDebugLines.add(0, new SwingDebugItem(module, caller, function, message, description, level.getCode()));
        if (lastDebugLines.size() > MAX_SESSION_LINES) {
            // One insert can go at most one line over the cap, so removing index 500, the 501st
            // and oldest line, restores the limit.
            lastDebugLines.remove(MAX_SESSION_LINES);
        }
        Log.d("SwingMobile", "[" + caller + "]{" + function + "} " + message);

        if (context != null) {
            Date now = new Date();
            // The day, in yyyyMMdd form, names the file, so each day starts a new file and all
            // entries of a day go into the same one.
            File file = new File(SwingFile.pathInDocumentsWithFolderName("SwingDebug", null, context),
                    "SwingDebug_" + new SimpleDateFormat("yyyyMMdd", Locale.ROOT).format(now) + ".log");
            // The file opens in append mode for each entry and is closed by try-with-resources.
            try (Writer writer = new OutputStreamWriter(new FileOutputStream(file, true), StandardCharsets.UTF_8)) {
                writer.write(SwingConvert.dateTimeToString(now));
                for (String field : new String[]{ level.getCode(), module, caller, function, message, description }) {
                    writer.write(";" + SwingConvert.cleanCSV(field));
                }
                writer.write("\n");
            } catch (IOException e) {
                // A failed write is only logged. The in-memory line and the Logcat line have
                // already been recorded.
                Log.e("SwingMobile", "[SwingDebug]{addDebug} " + e.getMessage());
            }
        }
    }

    public List<SwingDebugItem> getLastDebugLines() {
        return lastDebugLines;
    }

    /** Deletes the log files; false when one is left */
    public boolean deleteFiles(SwingApplication application, Context context) {
        boolean deleted = true;
        // getFiles lists only plain files, so subfolders are neither deleted nor counted.
        File[] files = SwingFile.getFiles(SwingFile.pathInDocumentsWithFolderName("SwingDebug", application, context));
        if (files != null) {
            for (File file : files) {
                // &= keeps going after a failure, so every file is tried, and a single failure
                // makes the result false.
                deleted &= file.delete();
            }
        }
        return deleted;
    }

    /** The exception's message, or its class name when it has none */
    public static String getExceptionShortMsg(Exception e) {
        return (e.getMessage() != null) ? e.getMessage() : e.getClass().getSimpleName();
    }
}
