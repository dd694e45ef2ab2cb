/*
 * Turns each push message, delivered as an intent, into a posted notification; IntentService runs
 * one intent at a time on a worker thread. For every intent it fetches the notification manager
 * and sets up the channel on Android 8 and later. It then logs the extras, reads title, body and
 * sound from the gcm.notification keys, posts the notification and passes the intent to
 * QuateRixBroadcastReceiver.completeWakefulIntent. The static NOTIFICATION_ID is shared across
 * intents and advanced after each one, so successive notifications get distinct ids.
 */
package quateRix;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.divalto.mobile.weavy.v5.R;
import com.elratix.swingmobileengine.SwingMobileApplication;

public class QuateRixIntentService extends IntentService {
    /**
     * Id for the next posted notification. onHandleIntent bumps it after every intent, including a
     * null one, so ids run 1, 2, 3 and so on.
     */
    public static int NOTIFICATION_ID = 1;
    public static final String CHANNEL_ID = "SWING_CHANNEL";
    public static final String CHANNEL_DISPLAY_NAME = "Swing";

    private NotificationManager mNotificationManager;

    public QuateRixIntentService() {
        super("GcmIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        mNotificationManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
        // Channels exist only from API 26, and the channel is set up again on every intent before
        // anything is posted to it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel();
        }

        if (intent != null) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                for (String key : extras.keySet()) {
                    Object value = extras.get(key);
                    Log.d("QuateRixIntentService", String.format("%s %s (%s)", key, value.toString(), value.getClass().getName()));
                }
            }

            // A missing extras bundle leaves all three values null, which gives a notification
            // with no title or text and takes the no-sound branch below.
            String soundId = extras != null ? extras.getString("gcm.notification.sound") : null;
            String title = extras != null ? extras.getString("gcm.notification.title") : null;
            String body = extras != null ? extras.getString("gcm.notification.body") : null;

            // Without a sound the channel is lowered to minimum importance
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && (soundId == null || soundId.length() == 0)) {
                // The manager hands out a copy of the channel: it takes the change once submitted
                NotificationChannel channel = mNotificationManager.getNotificationChannel(CHANNEL_ID);
                channel.setImportance(NotificationManager.IMPORTANCE_MIN);
                mNotificationManager.createNotificationChannel(channel);
            }

            // Example: any non-empty sound id gives DEFAULT_SOUND, DEFAULT_VIBRATE and
            // DEFAULT_LIGHTS, while an empty or missing one gives only vibrate and lights.
            // Auto-cancel removes the notification when it is tapped.
            Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle(title)
                    .setContentText(body)
                    .setAutoCancel(true)
                    .setDefaults((soundId != null && soundId.length() > 0) ? NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_VIBRATE | NotificationCompat.DEFAULT_LIGHTS : NotificationCompat.DEFAULT_VIBRATE | NotificationCompat.DEFAULT_LIGHTS)
                    .build();

            mNotificationManager.notify(NOTIFICATION_ID, notification);
            // Reached only for non-null intents, after the notification has been posted.
            QuateRixBroadcastReceiver.completeWakefulIntent(intent);
        }
        NOTIFICATION_ID++;
    }

    private void createNotificationChannel() {

        // Default importance, lights and a nine-step vibration pattern. The no-sound branch in
        // onHandleIntent can then lower this channel's importance to minimum.
        NotificationChannel chan = NotificationApiHelper.createChannel(CHANNEL_ID, CHANNEL_DISPLAY_NAME, NotificationManager.IMPORTANCE_DEFAULT);
        chan.enableLights(true);
        chan.setLightColor(Color.MAGENTA);
        chan.enableVibration(true);
        chan.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
        mNotificationManager.createNotificationChannel(chan);
    }

    // Put the message into a notification and post it.
    private void sendNotification(String msg) {
        mNotificationManager = (NotificationManager)
                this.getSystemService(Context.NOTIFICATION_SERVICE);

        // FLAG_IMMUTABLE marks the pending intent as unmodifiable, a choice that newer Android
        // versions require; the request code is 0.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                new Intent(this, SwingMobileApplication.class), PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(R.id.swingmobile_notification)
                        .setContentTitle("GCM Notification")
                        .setStyle(new NotificationCompat.BigTextStyle()
                                .bigText(msg))
                        .setContentText(msg);

        mBuilder.setContentIntent(contentIntent);
        // Posts under the current NOTIFICATION_ID without advancing it.
        mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
    }
}
