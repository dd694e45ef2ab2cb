/*
 * Routes reads from several scanner kinds (a camera scan run by an external activity, NFC tags, a
 * Bluetooth scanner driven by the Capture library, or a ZebraAndroid manager) into one set of
 * connect, disconnect, scan and cancel events. connectWithScannerType sets scannerType, which
 * nearly every later method switches on, and scan() then starts a read for that kind. Each read
 * path ends in _barcodeDidScan, which stores the value, notifies the registered listeners and runs
 * the optional scan script. The activity lifecycle must call onResume and onPause to turn NFC
 * dispatch, broadcast receivers or Capture subscriptions on and off. onNewIntent and
 * onIntentFinished deliver NFC and camera results, and the NFC path also shows and fades out a
 * full-screen prompt.
 */
package oblaVex.swingBarcodeScannerManager;

import android.app.Activity;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Build;
import android.os.Parcelable;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.material.snackbar.Snackbar;
import com.belvomex.capture.CaptureError;
import com.belvomex.capture.android.Capture;
import com.belvomex.capture.android.events.ConnectionStateEvent;
import com.belvomex.capture.client.CaptureClient;
import com.belvomex.capture.client.ConnectionCallback;
import com.belvomex.capture.client.ConnectionState;
import com.belvomex.capture.client.DataEvent;
import com.belvomex.capture.client.DeviceClient;
import com.belvomex.capture.client.DeviceState;
import com.belvomex.capture.client.DeviceStateEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import telroRo.swingBarcodeScanner.forms.SwingBarcodeScannerNfcMessageView;

import swingMain.classes.SwingAndroidPermissionManager;
import swingMain.classes.SwingAppliData;

import oblaVex.swingLanguage.SwingLanguage;
import oblaVex.swingLanguage.SwingLanguageKeys;
import oblaVex.swingScript.SwingScriptKeywords;
import oblaVex.swingScript.SwingScriptTokenCouple;
import oblaVex.swingShell.forms.swingShellMainView.SwingShellIntentEventListener;
import oblaVex.swingShell.forms.swingShellMainView.SwingShellSubView;
import oblaVex.swingShell.swingShellScriptManager.SwingShellScriptManagerItemType;
import oblaVex.swingUtils.SwingConvert;
import oblaVex.swingUtils.SwingDeviceInfo;
import oblaVex.swingUtils.ui.message.SwingMessageBox;

/**
 * Receives shell intent and lifecycle events, callbacks from the ZebraAndroid manager, and Capture
 * connection callbacks, so one object ties all scanner kinds to the same listeners and scripts.
 */
public class SwingBarcodeScannerManager implements SwingShellIntentEventListener, ZebraBarcodeScannerListener, ConnectionCallback {

    /**
     * Static, so it is shared by every instance: keyed by device GUID, filled on READY, emptied
     * per device on GONE and wholly by disconnectDevice, and its emptiness decides whether a
     * repeated connect restarts Capture.
     */
    public static Map<String, DeviceClient> deviceMap = new HashMap<>();
    private CaptureClient captureClient;
    /**
     * Starts true so the first BelvoMex connect calls captureClient.connect; cleared right after
     * that call and set again only by disconnectDevice.
     */
    private boolean isDisconnected = true;
    /**
     * Set once the Capture client is built and registered, so later connects reuse it instead of
     * building another.
     */
    private boolean isCaptureInit;
    private Snackbar socketSnack;

    /**
     * True while the NFC prompt fades out; it stops a second hide from starting and stops
     * onBackPressed from firing a second cancel.
     */
    private boolean isClosingNfcScreen;
    private SwingAppliData appliData;
    private SwingBarcodeScannerNfcMessageView layNfc;
    private NfcAdapter nfcAdapter;
    private SwingBarcodeScannerType scannerType;
    private boolean nfcAvailable;
    /**
     * Gates scan(), the start methods and result delivery: reads that arrive while this is false
     * are dropped.
     */
    private boolean isConnected;
    /**
     * For NFC, tags are handled only while this is true; it is set by scan() or
     * setScriptCodeOnScan and cleared after a one-shot read.
     */
    private boolean isScanning;
    /**
     * Only set in _barcodeDidScan, so connect and disconnect scripts also receive the latest
     * scanned value once one exists.
     */
    private String lastBarcodeString;
    private String scriptCodeOnLowBattery;
    private String scriptCodeOnDisconnect;
    private String scriptCodeOnConnect;
    private String scriptCodeOnScan;
    private ZebraBarcodeScannerManager zebraManager;

    private ArrayList<SwingBarcodeScannerManagerListener> barcodeScannerListener;

    /**
     * Request code that onIntentFinished matches to recognise the camera scan result.
     */
    public static final int SCAN_QRCODE_REQCODE = 256;
    public static final int SCAN_BARCODE_REQCODE = 257;

    /**
     * scannerType stays null until connectWithScannerType is called, so connect before scan or
     * lifecycle forwarding is expected.
     */
    public SwingBarcodeScannerManager(SwingAppliData applicationData) {
        this.appliData = applicationData;
        barcodeScannerListener = new ArrayList<>();
        isClosingNfcScreen = false;
    }

    /**
     * A null string is ignored; otherwise the text is converted by SwingConvert and passed on, and
     * the boolean result is discarded.
     */
    public void connectWithScannerTypeStr(String pScannerTypeStr) {
        if (pScannerTypeStr != null) {
            connectWithScannerType(SwingConvert.stringToBarcodeScannerType(pScannerTypeStr));
        }
    }


    /**
     * Runs on the main thread; a result of 0 counts as a successful read and goes through
     * _barcodeDidScan, so it is still dropped when not connected.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onScan(DataEvent dataEvent) {
        // Use the result if this was successful, otherwise log the cancellation
        if (dataEvent.getData().result == 0L) {
            _barcodeDidScan(dataEvent.getData().getString());
        } else {
            Log.d("BelvoMex", "Scan Cancelled");
        }
    }

    /**
     * As a sticky subscriber it also receives the latest posted state when registered again in
     * onResume; it always adopts the client carried by the event and shows a snackbar for each
     * error.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onCaptureServiceConnectionStateChange(
            ConnectionStateEvent stateEvent) {
        ConnectionState state = stateEvent.getState();
        captureClient = stateEvent.getClient();

        if (state.hasError()) {
            CaptureError error = state.getError();

            View parent = appliData.getActivity().getWindow().getDecorView().getRootView();

            // The three known codes each get their own message and action; any other error shows
            // the library's message as is.
            if (error.getCode() == -587) {
                socketSnack = Snackbar.make(parent, "Socket Mobile Companion must be installed to use your scanner", Snackbar.LENGTH_LONG);
                socketSnack.setAction("Install", v -> {
                    Capture.installCompanion(v.getContext());
                    socketSnack.dismiss();
                });
                socketSnack.show();
            } else if (error.getCode() == -32500) {
                if (state.isDisconnected()) {
                    // Restarts Capture only when it was not restarted recently, so a failing
                    // service does not restart in a loop; otherwise the user is asked to restart
                    // both apps.
                    if (Capture.notRestartedRecently()) {
                        Capture.restart(appliData.getActivity());
                    } else {
                        socketSnack = Snackbar.make(parent, "Please restart Companion and this app", Snackbar.LENGTH_LONG);
                        socketSnack.show();
                    }
                }
            } else if (error.getCode() == -47) {
                socketSnack = Snackbar.make(parent, "Bluetooth must be enabled to use your scanner", Snackbar.LENGTH_LONG);
                socketSnack.setAction("Enable", view -> appliData.getActivity().startActivity(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)));
                socketSnack.show();
            } else {
                socketSnack = Snackbar.make(parent, error.getMessage(), Snackbar.LENGTH_LONG);
                socketSnack.show();
            }
        }
    }

    /**
     * Sticky as well, so the latest device state is redelivered on each registration.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onCaptureDeviceStateChange(DeviceStateEvent stateEvent) {
        DeviceClient device = stateEvent.getDevice();
        DeviceState state = stateEvent.getState();

        String guid = device.getDeviceGuid();

        // READY records the device and fires connect. GONE only drops it from deviceMap,
        // without firing disconnect. Other values are ignored. For Socket Mobile this is the only
        // path to _deviceDidConnect.
        if (state.intValue() == DeviceState.READY) {
            deviceMap.put(guid, device);
            _deviceDidConnect();
        } else if (state.intValue() == DeviceState.GONE) {
            deviceMap.remove(guid);
        }
    }

    /**
     * Returns false only for missing camera, NFC or Bluetooth hardware, or missing Bluetooth
     * permission; a disabled NFC adapter or disabled Bluetooth shows a prompt and still returns
     * true without firing connect.
     */
    public boolean connectWithScannerType(SwingBarcodeScannerType pScannerType) {
        scannerType = pScannerType;

        switch (scannerType) {
            case QRCode:
                // The QRCode kind only checks for a camera here; nothing is launched until scan()
                // calls startQRcodeScan.
                if (SwingDeviceInfo.isVideoCameraAvailable(appliData.getActivity())) {
                    _deviceDidConnect();
                } else {
                    return false;
                }
            break;
            case NFC:
                // Kept for isNfcAvailable; connect fires only when the adapter is already on,
                // otherwise enableNfc asks the user and the caller must connect again.
                if (SwingDeviceInfo.isNfcAvailable(appliData.getActivity())) {
                    nfcAvailable = true;
                    if (enableNfc()) {
                        _deviceDidConnect();
                    }
                } else {
                    nfcAvailable = false;
                    return false;
                }
            break;
            case BelvoMex:
                if (SwingDeviceInfo.isBluetoothAvailable(appliData.getActivity())) {

                    // Without permission it requests it, shows a toast and returns false; a later
                    // call must retry once the user grants it.
                    if (!SwingAndroidPermissionManager.checkBluetoothPermissions(appliData.getActivity())) {
                        SwingAndroidPermissionManager.askBluetoothPermissions(appliData.getActivity());
                        Toast.makeText(appliData.getActivity(), SwingLanguage.getInstance().getTextWithKey("", SwingLanguageKeys.App_BluetoothRequestPermission), Toast.LENGTH_LONG).show();
                        return false;
                    }

                    if (BluetoothAdapter.getDefaultAdapter().isEnabled()) {
                        // The first call builds the client and subscribes this object; later calls
                        // reuse it.
                        if (!isCaptureInit) {
                            captureClient = Capture.builder(appliData.getActivity().getApplicationContext())
                                .enableLogging(false)
                                .build();
                            Capture.register(this);
                            isCaptureInit = true;
                        } else {
                            // On a repeated connect while still connected with no ready device,
                            // Capture is restarted, unless it was restarted recently.
                            if (!isDisconnected && Capture.notRestartedRecently() && (deviceMap.isEmpty())) {
                                Capture.restart(appliData.getActivity());
                            }
                        }

                        // connect is called only after a disconnect, so repeated connects do not
                        // open a second connection.
                        if (isDisconnected) {
                            captureClient.connect(this);
                            isDisconnected = false;
                        }
                    } else {
                        Toast.makeText(appliData.getActivity(), SwingLanguage.getInstance().getTextWithKey("", SwingLanguageKeys.App_BluetoothNotActivated), Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(appliData.getActivity(), SwingLanguage.getInstance().getTextWithKey("", SwingLanguageKeys.App_BluetoothNotAvailable), Toast.LENGTH_LONG).show();
                    return false;
                }
            break;
            case ZebraAndroid:
                // scannerType is already ZebraAndroid here, so disconnectDevice tears down the old
                // manager, and listeners see a disconnect just before the new connect.
                if (zebraManager != null) {
                    disconnectDevice();
                }

                // This object is passed as the ZebraAndroid listener, so its reads come back
                // through barcodeDidScan and softScanCanceled.
                zebraManager = new ZebraBarcodeScannerManager(appliData, this);
                _deviceDidConnect();
            break;
        }

        return true;
    }

    /**
     * connectWithScannerType reaches this only after the NFC check succeeds. Returns true only
     * when the adapter is already on; otherwise the question box, on a return of 1, opens the
     * wireless settings, and false is returned either way.
     */
    public boolean enableNfc()
    {
        nfcAdapter = NfcAdapter.getDefaultAdapter(appliData.getActivity().getApplicationContext());

        if (nfcAdapter.isEnabled()) {
            return true;
        } else {
            if (SwingMessageBox.showQuestionMessage(appliData.getApplicationParams().getParamWithCode("Main.CompanyName"),
                SwingLanguage.getInstance().getTextWithKey("FBarcodeActivateNfc", SwingLanguageKeys.App_AskForActivateNFC),
                SwingLanguage.getInstance().getTextWithKey("Gen_OK", SwingLanguageKeys.App_OK),    // Ok
                SwingLanguage.getInstance().getTextWithKey("Gen_Annuler", SwingLanguageKeys.App_Cancel),       // Cancel
            appliData.getActivity()) == 1) {
                appliData.getActivity().startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
            }

            return false;
        }
    }

    /**
     * Also replaces the stored adapter with a fresh one before reading its state.
     */
    public boolean isNfcEnabled() {
        nfcAdapter = NfcAdapter.getDefaultAdapter(appliData.getActivity().getApplicationContext());
        return nfcAdapter.isEnabled();
    }

    private class GenericDialogCancel implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface _dialog, int _which) {
            _dialog.dismiss();
        }
    }


    private class NfcActivationDialogValidate implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface _dialog, int _which) {
            appliData.getActivity().startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
            _dialog.dismiss();
        }
    }

    /**
     * Tears down only BelvoMex and ZebraAndroid resources; for every kind it ends by firing the
     * disconnect event, even when nothing was torn down.
     */
    public void disconnectDevice() {
        if (scannerType == SwingBarcodeScannerType.BelvoMex) {
            if (captureClient != null) {
                captureClient.disconnect();
                // The map is static, so this clears devices recorded by any instance.
                deviceMap.clear();

                isDisconnected =  true;
            }
        } else if (scannerType == SwingBarcodeScannerType.ZebraAndroid) {
            // Teardown runs only while the receivers are registered; otherwise zebraManager is
            // kept.
            if ((zebraManager != null) && zebraManager.isReceiversRegistered()) {
                appliData.getActivity().unregisterReceiver(zebraManager.myBroadcastReceiver);
                zebraManager.unRegisterScannerStatus();

                zebraManager = null;
            }
        }

        _deviceDidDisconnect();
    }

    /**
     * Listeners are notified before the connect script runs; the script gets lastBarcodeString
     * when one exists.
     */
    private void _deviceDidConnect() {
        isConnected = true;

        for (SwingBarcodeScannerManagerListener lListener : barcodeScannerListener) {
            lListener.deviceDidConnect();
        }

        if ((scriptCodeOnConnect != null) && (scriptCodeOnConnect.length() > 0)) {
            runScript(scriptCodeOnConnect);
        }
    }

    private void _deviceDidDisconnect() {
        isConnected = false;

        for (SwingBarcodeScannerManagerListener lListener : barcodeScannerListener) {
            lListener.deviceDidDisconnect();
        }

        if ((scriptCodeOnDisconnect != null) && (scriptCodeOnDisconnect.length() > 0)) {
            runScript(scriptCodeOnDisconnect);
        }
    }

    /**
     * Reads are dropped while not connected; the value is stored before listeners run so runScript
     * can pass it to the scan script.
     */
    private void _barcodeDidScan(String pValueScan) {
        if (isConnected) {
            lastBarcodeString = pValueScan;

            for (SwingBarcodeScannerManagerListener lListener : barcodeScannerListener) {
                lListener.barcodeDidScan(lastBarcodeString);
            }

            if ((scriptCodeOnScan != null) && (!scriptCodeOnScan.isEmpty())) {
                runScript(scriptCodeOnScan);
            }
        }
    }

    /**
     * BelvoMex has no case here; its reads arrive through onScan. With no connection the call does
     * nothing.
     */
    public void scan() {
        if (isConnected) {
            isScanning = true;

            switch (scannerType) {
                case QRCode:
                    this.startQRcodeScan();
                break;
                case NFC:
                    this.startNfcScan(true);
                break;
                case ZebraAndroid:
                    if (zebraManager != null) {
                        zebraManager.startSoftScanTrigger();
                    }
                break;
            }
        }
    }

    private void startQRcodeScan() {
        if (isConnected) {
            // The external scanner activity returns its text in the SCAN_RESULT extra, which
            // onIntentFinished reads under SCAN_QRCODE_REQCODE.
            Intent lIntent = new Intent("com.google.zxing.client.android.SCAN");
            lIntent.putExtra("SCAN_MODE", "SCAN_MODE");

            // Added before the activity starts so its result reaches this object; onIntentFinished
            // removes it again.
            appliData.getShell().getShellMainView().getStackIntentResult().add(this);
            appliData.getShell().getShellMainView().startActivityForResult(lIntent, SCAN_QRCODE_REQCODE);
        }
    }

    /**
     * pShowLayout is false when setScriptCodeOnScan starts background reading, so no prompt covers
     * the screen.
     */
    private void startNfcScan(boolean pShowLayout) {
        if (isConnected) {
            this.enableForegroundDispatch();

            // Once in the list, however often the scan starts: each entry takes the badge again
            if (!appliData.getShell().getShellMainView().getStackIntentResult().contains(this)) {
                appliData.getShell().getShellMainView().getStackIntentResult().add(this);
            }
            // Cleared again by hideNfcScreen or when a tag arrives in onNewIntent.
            appliData.getShell().getShellMainView().setBarcodeScannerNfcActive(true);

            if (pShowLayout) {
                showNfcScreen();
            }
        }
    }

    /**
     * Returns false when there is no adapter or the call throws; null filters and tech lists make
     * the foreground activity the target for every tag while dispatch is on.
     */
    private boolean enableForegroundDispatch() {
        if (nfcAdapter != null) {
            Log.d("SwingMobile", "[SwingBarcodeScannerManager]{enableForegroundDispatch()} **** ENABLE()");
            try {
                int flag = 0;
                // The system fills the tag's action and extras into this intent, so it must be
                // mutable: FLAG_MUTABLE from API level S (31) onward, where a flag is required.
                // Below that, no flag is passed.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    flag = PendingIntent.FLAG_MUTABLE;
                }

                // SINGLE_TOP on an intent for the running activity's own class makes tag intents
                // reach it through onNewIntent instead of a new instance.
                PendingIntent pending = PendingIntent.getActivity(appliData.getActivity(), 0,
                    new Intent(appliData.getActivity(), appliData.getActivity().getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), flag);
                nfcAdapter.enableForegroundDispatch(appliData.getActivity(), pending, null, null);
                return true;
            } catch (Exception e) {
                Log.e("SwingMobile", "[SwingBarcodeScannerManager]{enableForegroundDispatchForActivity}", e);
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Dispatch must be off before the activity pauses, which onPause relies on; without an adapter
     * nothing happens.
     */
    private void disableForegroundDispatch() {
        Log.d("SwingMobile", "[SwingBarcodeScannerManager]{disableForegroundDispatch()} **** DISABLE ");

        if (nfcAdapter != null) {
            nfcAdapter.disableForegroundDispatch(appliData.getActivity());
        }
    }

    /**
     * Only the camera request is handled: scanning ends and this object leaves the list whatever
     * the result, and a cancelled scan notifies nobody.
     */
    @Override
    public void onIntentFinished(int pRequestCode, int pResultCode, Intent pIntent) {
        if (pRequestCode == SCAN_QRCODE_REQCODE) {
            isScanning = false;
            appliData.getShell().getShellMainView().getStackIntentResult().remove(this);

            if (pResultCode == Activity.RESULT_OK) {
                try {
                    // A missing intent or extra throws here and is only logged, so no read is
                    // reported.
                    _barcodeDidScan(pIntent.getStringExtra("SCAN_RESULT"));
                } catch (Exception eScan) {
                    Log.e("SwingMobile", "[SwingBarcodeScannerManager]{onIntentFinished}", eScan);
                }
            }
        }
    }

    /**
     * Only NFC tag or NDEF intents are used, and only while scanning; all other intents are
     * ignored.
     */
    @Override
    public void onNewIntent(Intent pIntent) {
        String action;

        if (scannerType == SwingBarcodeScannerType.NFC) {
            if (isScanning) {
                if ((action = pIntent.getAction()) != null) {
                    if ((NfcAdapter.ACTION_TAG_DISCOVERED.equals(action)) || (NfcAdapter.ACTION_NDEF_DISCOVERED.equals(action))) {
                        hideNfcScreen();
                        appliData.getShell().getShellMainView().setBarcodeScannerNfcActive(false);


                        // Without a scan script the read is one-shot and scanning stops; with a
                        // script this object stays registered and scanning, so each further tag is
                        // read too.
                        if ((scriptCodeOnScan == null) || (scriptCodeOnScan.length() == 0)) {
                            isScanning = false;
                            appliData.getShell().getShellMainView().getStackIntentResult().remove(this);
                        }

                        if (NfcAdapter.ACTION_TAG_DISCOVERED.equals(action)) {
                            // A plain tag yields its ID bytes turned into a hex string.
                            _barcodeDidScan(SwingConvert.dataToHexaString(((Tag) pIntent.getParcelableExtra(NfcAdapter.EXTRA_TAG)).getId(), false));
                        } else {
                            Parcelable[] lRawMessages;

                            lRawMessages = pIntent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);

                            if ((lRawMessages != null) && (lRawMessages.length > 0)) {
                                // Only the first record of the first NDEF message is read.
                                NdefMessage lExtractedMessage = (NdefMessage) lRawMessages[0];

                                if ((lExtractedMessage.getRecords() != null) && (lExtractedMessage.getRecords().length > 0)) {
                                    byte[] lPayload = lExtractedMessage.getRecords()[0].getPayload();
                                    // Status byte of an NFC Forum Text record: bit 7 (octal 0200)
                                    // picks UTF-16 over UTF-8, and the low six bits (octal 0077)
                                    // give the length of the language code that follows.
                                    String lTextEncoding = ((lPayload[0] & 0200) == 0) ? "UTF-8" : "UTF-16";
                                    int languageCodeLength = lPayload[0] & 0077;

                                    try {
                                        // Text starts after the status byte and language code.
                                        // Example: payload 02 65 6E 48 69 gives UTF-8, length 2,
                                        // offset 3, count 5-2-1=2, so "Hi"; a bad range throws and
                                        // is only logged.
                                        _barcodeDidScan(new String(lPayload, languageCodeLength + 1, lPayload.length - languageCodeLength - 1, lTextEncoding));
                                    } catch (Exception eException) {
                                        Log.e("SwingMobile", "[SwingBarcodeScannerManager]{onNewIntent}", eException);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Mirrors onPause: NFC dispatch comes back only while scanning, ZebraAndroid receivers are
     * registered again if needed, and BelvoMex subscribes again, which redelivers the sticky
     * states.
     */
    @Override
    public void onResume() {
        Log.d("SwingMobile", "[SwingBarcodeScannerManager]{onResume()} **** ");

        if ((scannerType == SwingBarcodeScannerType.NFC) && (nfcAdapter != null)) {
            if (isScanning) {
                enableForegroundDispatch();
            } else {
                disableForegroundDispatch();
            }
        } else if ((scannerType == SwingBarcodeScannerType.ZebraAndroid) && (zebraManager != null)) {
            if (!zebraManager.isReceiversRegistered()) {
                zebraManager.registerReceivers();
            }
        } else if (scannerType == SwingBarcodeScannerType.BelvoMex) {
            Capture.register(this);
        }
    }

    /**
     * NFC dispatch, ZebraAndroid receivers and the Capture subscription are released while the
     * activity is paused; onResume restores them.
     */
    @Override
    public void onPause() {
        Log.d("SwingMobile","[SwingBarcodeScannerManager]{onPause()} ****");

        if ((scannerType == SwingBarcodeScannerType.NFC) && (nfcAdapter != null)) {
            disableForegroundDispatch();
        } else if ((scannerType == SwingBarcodeScannerType.ZebraAndroid) && (zebraManager != null)) {
            if (zebraManager.isReceiversRegistered()) {
                appliData.getActivity().unregisterReceiver(zebraManager.myBroadcastReceiver);
                zebraManager.unRegisterScannerStatus();
            }
        } else if (scannerType == SwingBarcodeScannerType.BelvoMex) {
            Capture.unregister(this);
        }
    }

    /**
     * Consumes back while the NFC prompt exists; listeners get barcodeCanceled once, and a press
     * during the fade-out is consumed without a second cancel.
     */
    @Override
    public boolean onBackPressed() {
        if (layNfc != null) {
            if (!isClosingNfcScreen) {
                hideNfcScreen();
                for (SwingBarcodeScannerManagerListener lListener : barcodeScannerListener) {
                    lListener.barcodeCanceled();
                }
            }

            return true;
        }

        return false;
    }

    /**
     * The last read, when not empty, is passed as the local string field
     * BarcodeScanner.BarcodeRead; the script runs against the shell's current view and its studio
     * player.
     */
    private void runScript(String pScriptCode) {
        ArrayList<SwingScriptTokenCouple> lListLocalParams;
        SwingShellSubView lSubViewParent;

        if ((lastBarcodeString != null) && (lastBarcodeString.length() > 0)) {
            lListLocalParams = new ArrayList<SwingScriptTokenCouple>();
            lListLocalParams.add(new SwingScriptTokenCouple(SwingScriptKeywords.FIELD_STRING, "BarcodeScanner.BarcodeRead", lastBarcodeString));
        } else {
            lListLocalParams = null;
        }

        lSubViewParent = appliData.getShell().getShellMainView().getCurrentView();

        appliData.getShell().getScriptManager().runScriptWithCode(pScriptCode, lSubViewParent, lSubViewParent.getStudioPlayer(), SwingShellScriptManagerItemType.BarcodeScanner_Event_Script, lListLocalParams);
    }

    /**
     * Reads from the ZebraAndroid manager pass through the same connected check and script path as
     * every other kind.
     */
    @Override
    public void barcodeDidScan(String pData) {
        this._barcodeDidScan(pData);
    }

    /**
     * A cancelled soft scan only notifies listeners; no script runs.
     */
    @Override
    public void softScanCanceled() {
        for (SwingBarcodeScannerManagerListener lListener : barcodeScannerListener) {
            lListener.barcodeCanceled();
        }
    }

    /**
     * At the end of the fade-out, removes the prompt and clears layNfc and the closing flag, so
     * showNfcScreen can build a new prompt.
     */
    private class HideNfcScreenListener implements Animation.AnimationListener {
        @Override
        public void onAnimationEnd(Animation pAnnimation) {
            appliData.getShell().getShellMainView().removeView(layNfc);
            layNfc = null;
            isClosingNfcScreen = false;
        }

        @Override
        public void onAnimationRepeat(Animation pAnnimation) {
        }

        @Override
        public void onAnimationStart(Animation pAnnimation) {
        }
    }

    /**
     * At most one prompt exists at a time; calling again while one is shown does nothing.
     */
    private void showNfcScreen() {
        if (layNfc == null) {
            layNfc = new SwingBarcodeScannerNfcMessageView(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT), "Veuillez présenter un badge", appliData.getActivity());
            appliData.getShell().getShellMainView().addView(layNfc);

            AnimationSet animationSet = new AnimationSet(false);//false mean don't share interpolator

            Animation fadeIN = new AlphaAnimation(0.0f, 1.0f);
            fadeIN.setDuration(220);
            fadeIN.setInterpolator(new LinearInterpolator());
            fadeIN.setFillEnabled(true);
            fadeIN.setFillBefore(true);
            fadeIN.setFillAfter(true);
            // With fill-before, the view stays transparent during the 200 ms delay, then fades in
            // over 220 ms, so it is fully visible at 420 ms.
            fadeIN.setStartOffset(200);
            animationSet.addAnimation(fadeIN);

            layNfc.startAnimation(animationSet);
        }
    }

    /**
     * Does nothing when no prompt is shown or a fade-out is already running; HideNfcScreenListener
     * finishes the removal.
     */
    private void hideNfcScreen() {
        if ((layNfc != null) && (!isClosingNfcScreen)) {
            Animation fadeOUT;

            isClosingNfcScreen = true;

            appliData.getShell().getShellMainView().setBarcodeScannerNfcActive(false);

            fadeOUT = new AlphaAnimation(1.0f, 0.0f);
            fadeOUT.setDuration(180);
            fadeOUT.setInterpolator(new LinearInterpolator());
            fadeOUT.setAnimationListener(new HideNfcScreenListener());

            layNfc.startAnimation(fadeOUT);
            layNfc.setVisibility(View.GONE);
        }
    }

    /**
     * Duplicates are kept, so a listener added twice is notified twice; remove drops one entry per
     * call.
     */
    public void addBarcodeScannerListener(SwingBarcodeScannerManagerListener pBarcodeScannerListener) {
        barcodeScannerListener.add(pBarcodeScannerListener);
    }

    public void removeBarcodeScannerListener(SwingBarcodeScannerManagerListener pBarcodeScannerListener) {
        barcodeScannerListener.remove(pBarcodeScannerListener);
    }

    public void setScriptCodeOnLowBattery(String scriptCodeOnLowBattery) {
        this.scriptCodeOnLowBattery = scriptCodeOnLowBattery;
    }

    public void setScriptCodeOnDisconnect(String scriptCodeOnDisconnect) {
        this.scriptCodeOnDisconnect = scriptCodeOnDisconnect;
    }

    /**
     * For NFC, a non-empty script starts background reading without a prompt, and an empty or null
     * one stops it. Example: setting a script while idle calls startNfcScan(false), so every tag
     * then runs the script.
     */
    public void setScriptCodeOnScan(String scriptCodeOnScan) {
        this.scriptCodeOnScan = scriptCodeOnScan;

        if (scannerType == SwingBarcodeScannerType.NFC) {
            if ((scriptCodeOnScan != null) && (scriptCodeOnScan.length() > 0)) {
                if (!isScanning) {
                    isScanning = true;
                    startNfcScan(false);
                }
            } else {
                if (isScanning) {
                    isScanning = false;
                    appliData.getShell().getShellMainView().getStackIntentResult().remove(this);
                    disableForegroundDispatch();
                }
            }
        }
    }

    public void setScriptCodeOnConnect(String scriptCodeOnConnect) {
        this.scriptCodeOnConnect = scriptCodeOnConnect;
    }

    /**
     * Changes only the flag: no listener is notified and no script runs.
     */
    public void setConnected(boolean pConnected) {
        this.isConnected = pConnected;
    }

    public String getScriptCodeOnDisconnect() {
        return scriptCodeOnDisconnect;
    }

    public String getScriptCodeOnConnect() {
        return scriptCodeOnConnect;
    }

    public String getScriptCodeOnLowBattery() {
        return scriptCodeOnLowBattery;
    }

    public String getScriptCodeOnScan() {
        return scriptCodeOnScan;
    }

    public boolean isConnected() {
        return isConnected;
    }

    public boolean isNfcAvailable() {
        return nfcAvailable;
    }

    public SwingBarcodeScannerType getScannerType() {
        return scannerType;
    }

    public void sendTextToDevice(String pText) {
        // A faire
    }

    /**
     * Only logs the new state; connect events come from onCaptureDeviceStateChange.
     */
    @Override
    public void onConnectionStateChanged(ConnectionState connectionState) {
        Log.i("SwingMobile", "[SwingBarcodeScannerManager]{onScanApiInitializeComplete()} BelvoMex > State changed to : " + connectionState.intValue());
    }
}
