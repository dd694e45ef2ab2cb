package oblaVex.swingUtils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.biometrics.BiometricManager;
import android.os.Build;

/**
 * Helpers about the device and its views.
 */
public class SwingUtility {

    /** True when the device has a biometric sensor and strong biometrics enrolled */
    public static boolean canAuthenticateWithBiometrics(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            return false;
        }
        PackageManager packageManager = context.getPackageManager();
        BiometricManager manager = context.getSystemService(BiometricManager.class);
        return (packageManager.hasSystemFeature(PackageManager.FEATURE_FINGERPRINT) || packageManager.hasSystemFeature(PackageManager.FEATURE_FACE)
                || packageManager.hasSystemFeature(PackageManager.FEATURE_IRIS))
                && manager != null && manager.canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_STRONG) == BiometricManager.BIOMETRIC_SUCCESS;
    }
}
