package com.elratix.swingmobile;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elratix.swingmobileengine.SwingMobileApplication;

/**
 * Forwards the URI this activity was opened with through a local broadcast.
 */
public class SwingSchemeManager extends Activity {
    public SwingSchemeManager() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A full instance is started in a new task only when this activity opened as the root of
        // its task. The broadcast below is sent in both cases.
        if(isTaskRoot()) { // Start a full instance of Swing Mobile when this activity is the task root
            Intent startIntent = new Intent(getApplicationContext(), SwingMobile.class);
            startIntent.addFlags(
                    Intent.FLAG_ACTIVITY_SINGLE_TOP |
                    Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TOP
            );
            startActivity(startIntent);
        }

        Intent callingIntent = getIntent();
        callingIntent.getAction();
        Uri data = callingIntent.getData(); // URL which Called App

        // Hook URL to Activity
        Intent intentManager = new Intent("SWING_URL_MANAGER");
        // Without a URI nothing is broadcast, only an error is logged. The activity still
        // finishes.
        if (data != null) {
            Bundle extras = new Bundle();
            extras.putString(SwingMobileApplication.IPC_URL_SCHEME, data.toString());
            intentManager.putExtras(extras);
            // Delivered only within this app's process, to receivers registered for the
            // SWING_URL_MANAGER action. The URL travels as a string under IPC_URL_SCHEME.
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intentManager);
        } else {
            Log.e("SchemeManager", "Cannot use an empty URI");
        }

        // Finish the activity
        finish();
    }
}
