/*
 * Answers each question from a feature the package manager declares, without opening any hardware,
 * so true means the feature exists, not that it is switched on.
 */
package oblaVex.swingUtils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * What the device has (a camera, an NFC reader, Bluetooth), from the features its package manager
 * declares.
 */
public class SwingDeviceInfo {

    public static boolean isVideoCameraAvailable(Context context) {
        // FEATURE_CAMERA_ANY counts any camera: front, back or external.
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
    }

    public static boolean isNfcAvailable(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_NFC);
    }

    public static boolean isBluetoothAvailable(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH);
    }
}
