/*
 * Reads a whole UTF-8 text file into memory and hands its lines back from last to first, removing
 * each one as it goes. Static helpers list files and resolve folders under the app's private
 * Documents directory. The calls go in order: openFile to check access, readTextFromFile to load,
 * readLastLineWithUTF8Encoding until it returns null, and closeFile to drop the lines.
 */
package oblaVex.swingFile;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import oblaVex.swingApplication.SwingApplication;

/**
 * A text file of the application, read whole and then line by line from its end: the newest line
 * of a file that is appended to comes first.
 */
public class SwingFile {
    private final File file;
    private final boolean readOnly;
    /**
     * Lines not yet handed out. This is null before a read and after closeFile.
     */
    private List<String> lines;

    public SwingFile(String filePath, boolean readOnly, Context context) {
        this.file = new File(filePath);
        this.readOnly = readOnly;
    }

    /** True when the file can be read, or, not read-only, written (it is made when missing) */
    public boolean openFile() {
        try {
            if (readOnly) {
                // A read-only file is only checked, never created.
                return file.isFile() && file.canRead();
            }
            // createNewFile needs the parent folders, so any missing ones are made first.
            file.getParentFile().mkdirs();
            // An existing file is kept as it is, and a missing one is created empty.
            return (file.isFile() || file.createNewFile()) && file.canWrite();
        } catch (IOException e) {
            Log.e("SwingMobile", "[SwingFile]{openFile} " + e.getMessage());
            return false;
        }
    }

    /** Reads the lines of the file (UTF-8) */
    public boolean readTextFromFile() {
        try {
            // Copied into an ArrayList so that lines can be removed from its end.
            lines = new ArrayList<>(Files.readAllLines(file.toPath(), StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            Log.e("SwingMobile", "[SwingFile]{readTextFromFile} " + e.getMessage());
            return false;
        }
    }

    /** The last line read and not given yet, null when none is left */
    public String readLastLineWithUTF8Encoding() {
        // Removing from the end of an ArrayList is cheap, and each call gives the line before the
        // last one given: lines a, b, c come back as c, b, a, and then null.
        return (lines == null || lines.isEmpty()) ? null : lines.remove(lines.size() - 1);
    }

    public void closeFile() {
        lines = null;
    }

    /** The files of the folder, null when it is no folder */
    public static File[] getFiles(String folderPath) {
        // Only plain files pass the filter. listFiles gives null for a path that is not a folder.
        return new File(folderPath).listFiles(File::isFile);
    }

    /** The name of the file of the path, without its folders */
    public static String fileNameWithFilePath(String filePath) {
        return new File(filePath).getName();
    }

    /** The path of the folder in the application's documents, made when missing */
    public static String pathInDocumentsWithFolderName(String folderName, SwingApplication application, Context context) {
        // Documents is a folder inside the app's internal files directory, not in shared storage.
        File folder = new File(new File(context.getFilesDir(), "Documents"), folderName);
        // mkdirs also makes Documents when it is missing, and does nothing when both folders
        // exist.
        folder.mkdirs();
        return folder.getAbsolutePath();
    }
}
