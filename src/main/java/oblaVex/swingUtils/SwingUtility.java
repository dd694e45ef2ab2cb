package oblaVex.swingUtils;

import android.content.Context;
import android.hardware.biometrics.BiometricManager;

/**
 * Helpers about the device and its views.
 */
public class SwingUtility {

    /** True when the device has strong biometrics enrolled */
    public static boolean canAuthenticateWithBiometrics(Context context) {
        BiometricManager manager = context.getSystemService(BiometricManager.class);
        return manager != null && manager.canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_STRONG) == BiometricManager.BIOMETRIC_SUCCESS;
    }
}
