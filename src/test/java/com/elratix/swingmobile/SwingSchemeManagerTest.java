/*
 * Checks SwingSchemeManager, opened by a VIEW intent. With a URL it broadcasts the URL locally,
 * starts SwingMobile and finishes. With no URL and when it is not the task root, it broadcasts
 * nothing and starts nothing but still finishes.
 */
package com.elratix.swingmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elratix.swingmobileengine.SwingMobileApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SwingSchemeManagerTest {
    /**
     * URLs taken from the IPC_URL_SCHEME extra of each received SWING_URL_MANAGER broadcast.
     */
    private final List<String> urls = new ArrayList<>();
    private Application app;

    @Before
    public void listen() {
        app = RuntimeEnvironment.getApplication();
        // Each test gets a fresh receiver on the application's LocalBroadcastManager.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                urls.add(intent.getStringExtra(SwingMobileApplication.IPC_URL_SCHEME));
            }
        }, new IntentFilter("SWING_URL_MANAGER"));
    }

    @Test
    public void schemeUrlIsBroadcastAndAppStarted() {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("swingmobile://open?form=ORDERS"));
        // The manifest's intent filter must route the swingmobile scheme to SwingSchemeManager.
        assertEquals(SwingSchemeManager.class.getName(),
                app.getPackageManager().resolveActivity(view, 0).activityInfo.name);

        // create alone is enough for the activity to broadcast, start SwingMobile and finish.
        SwingSchemeManager activity = Robolectric.buildActivity(SwingSchemeManager.class, view).create().get();
        // LocalBroadcastManager delivers through the main looper, so the looper is idled before
        // urls is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("swingmobile://open?form=ORDERS"), urls);
        assertEquals(SwingMobile.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void noUrlNoBroadcastAndNoStartUnlessTaskRoot() {
        ActivityController<SwingSchemeManager> controller =
                Robolectric.buildActivity(SwingSchemeManager.class, new Intent(Intent.ACTION_VIEW));
        // Task root is set to false before create, so the activity sees it when it runs.
        shadowOf(controller.get()).setIsTaskRoot(false);
        SwingSchemeManager activity = controller.create().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(urls.isEmpty());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(activity.isFinishing());
    }
}
