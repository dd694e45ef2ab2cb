/*
 * Forwards each received broadcast to QuateRixIntentService under a wake lock, which is held until
 * the service releases it.
 */
package quateRix;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import androidx.legacy.content.WakefulBroadcastReceiver;

/**
 * Receives the push messages and hands them to QuateRixIntentService, keeping the device awake
 * until the service calls completeWakefulIntent.
 */
public class QuateRixBroadcastReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Points the intent at the service inside this app's own package.
        ComponentName comp = new ComponentName(context.getPackageName(), QuateRixIntentService.class.getName());
        startWakefulService(context, intent.setComponent(comp));
    }
}
