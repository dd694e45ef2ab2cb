/*
 * Static entry point of the SDK. builder makes a CaptureClient and keeps it as the one that
 * restart later reconnects. register and unregister add and remove EventBus subscribers for the
 * events that client posts. sLastRestart and notRestartedRecently let callers keep restarts at
 * least a minute apart, though restart itself does not check the interval.
 */
package com.belvomex.capture.android;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.belvomex.capture.client.CaptureClient;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.greenrobot.eventbus.EventBus;

/**
 * Entry point of the Capture SDK: builds the client of the Capture service and registers the
 * subscribers of its EventBus events (ConnectionStateEvent, DeviceStateEvent, DataEvent).
 */
public final class Capture {
    public static final String COMPANION_PACKAGE = "com.belvomex.companion";
    private static final long RESTART_INTERVAL_MS = 60000;
    private static final Logger LOG = Logger.getLogger("com.belvomex");
    /**
     * Time of the last restart in epoch milliseconds; it is 0 until the first restart, so
     * notRestartedRecently is true at start.
     */
    private static long sLastRestart;
    /**
     * Only the most recently built client is kept, so restart reaches only that one.
     */
    private static CaptureClient sClient;

    private Capture() {
    }

    public static Builder builder(Context context) {
        return new Builder(context);
    }

    public static void register(Object subscriber) {
        // Checked first because EventBus throws when the same subscriber is registered twice.
        if (!EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().register(subscriber);
        }
    }

    public static void unregister(Object subscriber) {
        EventBus.getDefault().unregister(subscriber);
    }

    /** Opens the store page of the Companion, the app that runs the Capture service. */
    public static void installCompanion(Context context) {
        // FLAG_ACTIVITY_NEW_TASK lets the page open from a context that is not an activity, such
        // as the application context.
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + COMPANION_PACKAGE))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public static boolean notRestartedRecently() {
        // The gap must be strictly more than 60000 ms: a restart 30 s ago gives false, one 61 s
        // ago gives true.
        return System.currentTimeMillis() - sLastRestart > RESTART_INTERVAL_MS;
    }

    /** Restarts the connection to the Capture service: the last client built connects again. */
    public static void restart(Context context) {
        sLastRestart = System.currentTimeMillis();
        if (sClient != null) {
            // reconnect does nothing unless the client is disconnected and was connected once with
            // a callback.
            sClient.reconnect();
        }
    }

    public static class Builder {
        private final Context mContext;

        Builder(Context context) {
            mContext = context;
        }

        /** Logs the requests and responses of the transport (java.util.logging, level FINEST). */
        public Builder enableLogging(boolean enable) {
            // Sets the level on the shared named logger, so it also applies to every child logger
            // that has no level of its own.
            LOG.setLevel(enable ? Level.FINEST : Level.INFO);
            return this;
        }

        public CaptureClient build() {
            // Each build replaces the client that restart will reconnect.
            sClient = new CaptureClient(mContext);
            return sClient;
        }
    }
}
