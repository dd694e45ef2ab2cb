/*
 * Checks that a push broadcast becomes a posted notification. The push helper sends a receive
 * intent shaped like a cloud-messaging push, idles the main looper so the receiver runs, and
 * checks that the receiver started QuateRixIntentService. It then runs that service's
 * onHandleIntent itself and returns the first notification posted. Both tests read the result, and
 * the channel's importance depends on whether the push carried a sound extra.
 */
package quateRix;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class QuateRixPushTest {

    /** Sends a push broadcast, runs the service the receiver started, returns the posted notification */
    private Notification push(String sound) {
        Application app = RuntimeEnvironment.getApplication();
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .addCategory(app.getPackageName())
                .putExtra("gcm.notification.title", "Order 12")
                .putExtra("gcm.notification.body", "Delivered");
        if (sound != null) {
            push.putExtra("gcm.notification.sound", sound);
        }
        app.sendBroadcast(push);
        // The receiver runs only when the main looper is idled; without this, no service start is
        // queued and started below is null.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(QuateRixIntentService.class.getName(), started.getComponent().getClassName());
        // Robolectric does not run a started service, so the test builds it from the same intent
        // and calls onHandleIntent directly.
        Robolectric.buildService(QuateRixIntentService.class, started).create().get().onHandleIntent(started);
        // Each test starts from a fresh application, so index 0 is this push's notification; a
        // push that posts nothing fails here with an index error.
        return shadowOf(manager()).getAllNotifications().get(0);
    }

    private NotificationManager manager() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void pushWithSoundPostsNotificationOnDefaultChannel() {
        Notification n = push("default");
        assertEquals("Order 12", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Delivered", n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(QuateRixIntentService.CHANNEL_ID, n.getChannelId());
        assertEquals(NotificationManager.IMPORTANCE_DEFAULT, manager().getNotificationChannel(QuateRixIntentService.CHANNEL_ID).getImportance());
    }

    @Test
    public void pushWithoutSoundLowersChannelToMinimum() {
        push(null);
        // With no sound extra, the same channel ends at IMPORTANCE_MIN instead of
        // IMPORTANCE_DEFAULT.
        assertEquals(NotificationManager.IMPORTANCE_MIN, manager().getNotificationChannel(QuateRixIntentService.CHANNEL_ID).getImportance());
    }
}
