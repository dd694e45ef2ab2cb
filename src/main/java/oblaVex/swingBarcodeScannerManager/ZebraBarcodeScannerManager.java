/*
 * Bridges the Zebra scanner app's broadcasts to a ZebraBarcodeScannerListener. One receiver
 * handles both the scan broadcasts and the status notifications, and the softScanning flag links
 * the two. startSoftScanTrigger sets the flag, a scan with data clears it, and an IDLE status that
 * finds it still set reports the soft scan as cancelled. Because the constructor registers at
 * once, appliData must already have an activity.
 */
package oblaVex.swingBarcodeScannerManager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;

import androidx.core.content.ContextCompat;

import swingMain.classes.SwingAppliData;

/**
 * The scanner app of Zebra devices, through its broadcast API. Its profile for this application sends
 * each scan as a broadcast of the action ACTION_SCAN (the package name + ".SCAN") with the data in
 * EXTRA_DATA_STRING; while the receivers are registered, the app also sends the scanner's status
 * (SCANNER_STATUS notifications). A soft scan is started by a broadcast; a soft scan that ends (the
 * scanner back to IDLE) without data is cancelled. The receivers are registered when the manager is
 * made.
 */
public class ZebraBarcodeScannerManager {
    public static final String API_ACTION = "com.symbol.datawedge.api.ACTION";
    public static final String NOTIFICATION_ACTION = "com.symbol.datawedge.api.NOTIFICATION_ACTION";
    public static final String EXTRA_NOTIFICATION = "com.symbol.datawedge.api.NOTIFICATION";
    public static final String EXTRA_SOFT_SCAN_TRIGGER = "com.symbol.datawedge.api.SOFT_SCAN_TRIGGER";
    public static final String EXTRA_DATA_STRING = "com.symbol.datawedge.data_string";
    private static final String EXTRA_REGISTER = "com.symbol.datawedge.api.REGISTER_FOR_NOTIFICATION";
    private static final String EXTRA_UNREGISTER = "com.symbol.datawedge.api.UNREGISTER_FOR_NOTIFICATION";

    private final SwingAppliData appliData;
    private final ZebraBarcodeScannerListener listener;
    private boolean receiversRegistered;
    /**
     * True from startSoftScanTrigger until data arrives or the scanner reports IDLE. It stops an
     * IDLE after a delivered scan, or after a scan the manager did not start, from being reported
     * as a cancel.
     */
    private boolean softScanning;

    public final BroadcastReceiver myBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (NOTIFICATION_ACTION.equals(intent.getAction())) {
                Bundle notification = intent.getBundleExtra(EXTRA_NOTIFICATION);
                Log.d("SwingMobile", "[ZebraBarcodeScannerManager]{onReceive} Scanner status " + ((notification != null) ? notification.getString("STATUS") : null));
                // The flag is cleared before the callback, so a second IDLE notification cannot
                // report the same scan twice.
                if ((notification != null) && "IDLE".equals(notification.getString("STATUS")) && softScanning) {
                    softScanning = false;
                    listener.softScanCanceled();
                }
            } else if (intent.getStringExtra(EXTRA_DATA_STRING) != null) {
                // Any broadcast that is not a notification and carries a data string counts as a
                // scan.
                softScanning = false;
                listener.barcodeDidScan(intent.getStringExtra(EXTRA_DATA_STRING));
            }
        }
    };

    public ZebraBarcodeScannerManager(SwingAppliData appliData, ZebraBarcodeScannerListener listener) {
        this.appliData = appliData;
        this.listener = listener;
        registerReceivers();
    }

    /** The action of the scans' broadcasts, which the scanner app's profile sends */
    public static String scanAction(Context context) {
        // Must match the action set in the scanner app's profile: package a.b gives a.b.SCAN.
        return context.getPackageName() + ".SCAN";
    }

    public boolean isReceiversRegistered() {
        return receiversRegistered;
    }

    /** Registers the receiver of the scans and of the scanner's status, and asks the scanner app for its status */
    public void registerReceivers() {
        IntentFilter filter = new IntentFilter(scanAction(appliData.getActivity()));
        filter.addAction(NOTIFICATION_ACTION);
        // RECEIVER_EXPORTED is needed because the broadcasts come from another app. Registering
        // before the status request means the first status notification is not missed.
        ContextCompat.registerReceiver(appliData.getActivity(), myBroadcastReceiver, filter, ContextCompat.RECEIVER_EXPORTED);
        sendScannerStatusRequest(EXTRA_REGISTER);
        receiversRegistered = true;
    }

    /** Tells the scanner app to stop sending the status; the caller unregisters the receiver */
    public void unRegisterScannerStatus() {
        sendScannerStatusRequest(EXTRA_UNREGISTER);
        // The receiver stays registered; only the status notifications stop and the flag is
        // cleared.
        receiversRegistered = false;
    }

    public void startSoftScanTrigger() {
        // The flag is set before the broadcast, so an IDLE that comes back quickly already sees a
        // soft scan in progress.
        softScanning = true;
        appliData.getActivity().sendBroadcast(new Intent(API_ACTION).putExtra(EXTRA_SOFT_SCAN_TRIGGER, "START_SCANNING"));
    }

    private void sendScannerStatusRequest(String request) {
        Bundle notification = new Bundle();
        // The request names this package and the SCANNER_STATUS type; the extra key chosen by the
        // caller makes it a register or an unregister request.
        notification.putString("com.symbol.datawedge.api.APPLICATION_NAME", appliData.getActivity().getPackageName());
        notification.putString("com.symbol.datawedge.api.NOTIFICATION_TYPE", "SCANNER_STATUS");
        appliData.getActivity().sendBroadcast(new Intent(API_ACTION).putExtra(request, notification));
    }
}
