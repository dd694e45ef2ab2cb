/*
 * Launcher activity that writes a fixed set of parameters into the SwingMobileApplication, then
 * starts the main Swing activity for a result and reacts to how it ends. onCreate stores the
 * parameters and sets the static swingV4 flag before calling startSwingMobileActivity, which reads
 * that flag to choose the activity class. onActivityResult routes the returned code: cancel
 * finishes this activity, shell-open starts SwingShellMainView with the returned extras, one
 * specific code relaunches the main activity, and any other code records whether the main activity
 * reported itself destroyed. onRestart relaunches only when that record is set.
 */
package com.elratix.swingmobile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.elratix.swingmobileengine.QuateRixServiceListener;
import com.elratix.swingmobileengine.SwingMobileApplication;

import swingMain.forms.SwingMobileMainActivity;
import swingMain.formsv4.SwingMobileMainActivity_v4;

import oblaVex.swingShell.forms.swingShellMainView.SwingShellMainView;

public class SwingMobile extends Activity implements QuateRixServiceListener {

    /**
     * Set only in the fallback branch of onActivityResult and cleared at each launch, so onRestart
     * relaunches at most once per reported destruction.
     */
    private boolean boolSwingMobileActivityWasDestroyed;
    /**
     * Static, so the value is shared by every instance of this activity in the process; onCreate
     * sets it to true before the first launch.
     */
    private static boolean swingV4;

    public SwingMobile() {
        super();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Tell that SwingMobile is started
        SwingMobileApplication.swingMobileStarted = true;

        // Set analytics environment
        FirebaseCrashlytics.getInstance().setCustomKey("ENVIRONMENT", "PRODUCTION");

        // Default company code
        ((SwingMobileApplication) getApplicationContext()).setParameter("DEFAULT_COMPANY_CODE", "ISB");

        // Database encryption
        ((SwingMobileApplication) getApplicationContext()).setParameter("DATABASE_ENCRYPTION", "0");

        // Set value to quit application
        ((SwingMobileApplication) getApplicationContext()).setParameter("SHELL_EXIT_APP_ON_RELOAD", "1");

        // Use the cache folder
        ((SwingMobileApplication) getApplicationContext()).setParameter("USE_CACHE_FOLDER", "1");

        // Always change device name to iphone
        ((SwingMobileApplication) getApplicationContext()).setParameter("FORCE_DEVICE_NAME_IPHONE", "0");

        // Always change device name to ipad
        ((SwingMobileApplication) getApplicationContext()).setParameter("FORCE_DEVICE_NAME_IPAD", "0");

        // Always change device name to android
        ((SwingMobileApplication) getApplicationContext()).setParameter("FORCE_DEVICE_NAME_ANDROID", "0");

        // Launch mode
        ((SwingMobileApplication) getApplicationContext()).setParameter("LAUNCH_MODE", "0");

        // Override animation values
        ((SwingMobileApplication) getApplicationContext()).setParameter("OVERRIDE_ANIMATIONS", "1");

        // Fullscreen background
        ((SwingMobileApplication) getApplicationContext()).setParameter("FULLSCREEN_BACKGROUND", "1");

        // Display create account button
        ((SwingMobileApplication) getApplicationContext()).setParameter("BUTTON_CREATE_ACCOUNT_VISIBLE", "0");

        // Force fixed size on any device
        ((SwingMobileApplication) getApplicationContext()).setParameter("FORCE_FIXED_SIZE_APPLICATION", "0");
        ((SwingMobileApplication) getApplicationContext()).setParameter("FORCE_FIXED_SIZE_RESIZE_THRESHOLD", "0");
        ((SwingMobileApplication) getApplicationContext()).setParameter("FORCE_FIXED_SIZE_RESIZE_RATIO_THRESHOLD", "0");
        ((SwingMobileApplication) getApplicationContext()).setParameter("FORCE_FIXED_SIZE_APPLICATION_WIDTH", "320");
        ((SwingMobileApplication) getApplicationContext()).setParameter("FORCE_FIXED_SIZE_APPLICATION_HEIGHT", "460");

        // Swing version and solution
        ((SwingMobileApplication) getApplicationContext()).setParameter("SWING_VERSION", 4);
        ((SwingMobileApplication) getApplicationContext()).setParameter("SOLUTION", "WEAVY");
        // Must be assigned before startSwingMobileActivity runs below, because that method reads
        // it to pick the v4 class over the v3 one.
        swingV4 = true;

        ((SwingMobileApplication) getApplicationContext()).setParameter("SWING_APPLICATION_ID", BuildConfig.APPLICATION_ID);

        startSwingMobileActivity();
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // A restart without a reported destruction leaves the existing main activity in place
        // instead of starting another.
        if(this.boolSwingMobileActivityWasDestroyed){
            startSwingMobileActivity();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(resultCode == RESULT_CANCELED){
            // Cancelling the main activity also closes this launcher, so the user does not land on
            // an empty screen.
            finish();
        }
        else if(resultCode == SwingMobileMainActivity_v4.RESULT_OPEN_SHELL){
            this.startSwingShellMainView(data.getExtras());
        }
        else if(resultCode == -1309991424){
            this.startSwingMobileActivity();
        }
        else {
            // Check if main activity was destroyed
            this.boolSwingMobileActivityWasDestroyed = data.getBooleanExtra("SwingMobileIntentWasDestroyed", false);
        }
    }

    /**
     * The registration id is passed on to the application object, which does the handling.
     */
    @Override
    public void onRegister(String registrationId) {
        ((SwingMobileApplication) getApplicationContext()).onRegister(registrationId);
    }

    /**
     * Start {@link SwingShellMainView}
     */
    private void startSwingShellMainView(Bundle extras){
        Intent intent = new Intent(this, SwingShellMainView.class);
        // setFlags replaces any flags already on the intent, so no-animation is the only flag it
        // carries.
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

        // Add extras if needed
        if(extras != null){
            intent.putExtras(extras);
        }

        // Uses the same request code 0 as the main activity, so onActivityResult separates the two
        // only by result code.
        this.startActivityForResult(intent, 0);
    }

    /**
     * Start the main Swing Mobile activity
     */
    private void startSwingMobileActivity(){
        // Cleared before launching, so a later onRestart does nothing until a new result reports
        // destruction again.
        this.boolSwingMobileActivityWasDestroyed = false;
        Intent intent;
        if(swingV4){ // v4
            intent = new Intent(this, SwingMobileMainActivity_v4.class);
        }else{ //v3
            intent = new Intent(this, SwingMobileMainActivity.class);
        }
        // If the main activity already exists in this task, it is reused and the activities above
        // it are cleared, rather than a second copy being stacked.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        this.startActivityForResult(intent, 0);
    }
}
