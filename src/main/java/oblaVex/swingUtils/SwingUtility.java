/*
 * Static helpers with no state: text cleanup, file-name parsing, copying bundled assets to disk
 * and a biometric check. Only copyWebPDFViewerLibFiles writes anything, and it logs rather than
 * throws on I/O errors.
 */
package oblaVex.swingUtils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.biometrics.BiometricManager;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Helpers of the program's views and files.
 */
public class SwingUtility {
    /** The application's assets folder that holds the PDF viewer page (index.html with loadPDF(dataUri)) */
    private static final String PDF_VIEWER_ASSETS = "pdfviewer";

    /** Takes a layout listener off the view's tree observer */
    public static void removeOnGlobalLayoutListener(View view, ViewTreeObserver.OnGlobalLayoutListener listener) {
        view.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
    }

    /** The text without its HTML tags; its line breaks stay */
    public static CharSequence removeHtmlTag(String value) {
        // Removes everything between < and >: "<b>Hi</b><br>" gives "Hi", while entities such as
        // &amp; are left as they are.
        return value.replaceAll("<[^>]*>", "");
    }

    /** The extension of the file name, without its dot; null when the name has none */
    public static String getFileExtension(String filePath) {
        // Only the last path segment is used, so dots in folder names are ignored: "a.b/file"
        // gives null, "x.tar.gz" gives "gz" and "name." gives "".
        String name = new File(filePath).getName();
        int dot = name.lastIndexOf('.');
        return (dot < 0) ? null : name.substring(dot + 1);
    }

    /** Copies the PDF viewer's files from the application's assets into the folder */
    public static void copyWebPDFViewerLibFiles(Context context, File folder) {
        // The result is ignored; if the folder cannot be made, the first FileOutputStream fails,
        // and the copy is logged and stopped.
        folder.mkdirs();
        try {
            // Files of the same name are overwritten; an error on one file stops the copy of the
            // rest.
            for (String name : context.getAssets().list(PDF_VIEWER_ASSETS)) {
                try (InputStream in = context.getAssets().open(PDF_VIEWER_ASSETS + "/" + name);
                     OutputStream out = new FileOutputStream(new File(folder, name))) {
                    byte[] buffer = new byte[8192];
                    int read;
                    // read returns -1 at the end of the asset, which ends the loop.
                    while ((read = in.read(buffer)) > 0) {
                        out.write(buffer, 0, read);
                    }
                }
            }
        } catch (IOException e) {
            Log.e("SwingMobile", "[SwingUtility]{copyWebPDFViewerLibFiles} " + e);
        }
    }

    /** True when the device has a biometric sensor and strong biometrics enrolled */
    public static boolean canAuthenticateWithBiometrics(Context context) {
        // canAuthenticate with an authenticator argument exists only from Android R (API 30), so
        // earlier devices always get false.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            return false;
        }
        PackageManager packageManager = context.getPackageManager();
        BiometricManager manager = context.getSystemService(BiometricManager.class);
        // Both a sensor feature and an enrolled strong biometric are needed; a device with a
        // sensor but nothing enrolled gives false.
        return (packageManager.hasSystemFeature(PackageManager.FEATURE_FINGERPRINT) || packageManager.hasSystemFeature(PackageManager.FEATURE_FACE)
                || packageManager.hasSystemFeature(PackageManager.FEATURE_IRIS))
                && manager != null && manager.canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_STRONG) == BiometricManager.BIOMETRIC_SUCCESS;
    }
}
