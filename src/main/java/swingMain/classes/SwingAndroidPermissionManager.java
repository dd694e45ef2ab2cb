/*
 * Chooses the Bluetooth permission names by the device's API level, checks that all of them are
 * granted, and asks for them in one request tagged with a fixed request code.
 */
package swingMain.classes;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * The runtime permissions the program asks for: Bluetooth's, which are BLUETOOTH_CONNECT and
 * BLUETOOTH_SCAN from Android 12 (S) on, BLUETOOTH and BLUETOOTH_ADMIN before.
 */
public class SwingAndroidPermissionManager {
    /**
     * Identifies this request's answer in the activity's onRequestPermissionsResult.
     */
    public static final int BLUETOOTH_PERMISSIONS_REQCODE = 258;

    private static String[] bluetoothPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return new String[]{Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN};
        }
        return new String[]{Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN};
    }

    /** True when each Bluetooth permission is granted */
    public static boolean checkBluetoothPermissions(Activity activity) {
        for (String permission : bluetoothPermissions()) {
            // Returns false at the first permission not granted; the rest are not checked.
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /** Asks the user for the Bluetooth permissions; the answer comes later to the activity */
    public static void askBluetoothPermissions(Activity activity) {
        // Shows the system prompt for all the names at once; nothing is returned here.
        ActivityCompat.requestPermissions(activity, bluetoothPermissions(), BLUETOOTH_PERMISSIONS_REQCODE);
    }
}
