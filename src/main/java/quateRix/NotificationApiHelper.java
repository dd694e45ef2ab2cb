/*
 * Static wrappers that keep calls needing newer Android APIs, building a NotificationChannel and
 * setting a scroll-change listener, in one class marked for API 26. Callers check the version
 * first, as the intent service does before it creates its channel.
 */
package quateRix;

import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.os.Build;
import android.view.View;

import telroRo.swingTextBoxMultiline.forms.SwingTextBoxMultiline;

@TargetApi(Build.VERSION_CODES.O)
public final class NotificationApiHelper {

    private NotificationApiHelper() {
    }

    public static NotificationChannel createChannel(String id, CharSequence name, int importance) {
        return new NotificationChannel(id, name, importance);
    }

    public static void setScrollChangeListener(SwingTextBoxMultiline textBoxMultiline, View.OnScrollChangeListener theScrollChangeListener) {
        textBoxMultiline.setOnScrollChangeListener(theScrollChangeListener);
    }

}
