/*
 * Exercises the shell's barcode scanner manager against each of its sources under Robolectric.
 * setUp builds a SwingAppliData over a fresh database holding three scripts and a scans table,
 * publishes it through the singleton and starts SwingShellMainView. It then attaches a listener
 * that appends every callback to log, so each test can compare log with the rows the scripts
 * wrote, as read back by scripts(). The sources are driven through the shell activity or the
 * application: activity results for the camera, new intents for NFC tags and NDEF messages,
 * broadcasts for ZebraBarcodeScannerManager, and JSON-RPC over HTTP to a local CaptureService.
 * tearDown clears the static and sticky state that would otherwise leak from one test into the
 * next.
 */
package oblaVex.swingBarcodeScannerManager;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.belvomex.capture.AppKey;
import com.belvomex.capture.Event;
import com.belvomex.capture.android.Capture;
import com.belvomex.capture.android.events.ConnectionStateEvent;
import com.belvomex.capture.client.ConnectionState;
import com.belvomex.capture.service.CaptureService;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Supplier;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import oblaVex.swingApplication.SwingApplication;
import oblaVex.swingDatabase.SwingDatabase;
import oblaVex.swingShell.forms.swingShellMainView.SwingShellMainView;
import swingMain.classes.SwingAppliData;
import swingMain.classes.SwingAppliDataSingleton;
import telroRo.swingBarcodeScanner.forms.SwingBarcodeScannerNfcMessageView;

/** The shell's barcode scanner with each source (camera, NFC, Zebra broadcasts, Capture service), its listeners and its scripts */
@RunWith(RobolectricTestRunner.class)
public class SwingBarcodeScannerManagerTest {
    /**
     * The Robolectric application; feature() changes its package manager and broadcast() sends
     * through it.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Ordered record of listener callbacks ("connect", "scan X", "cancel", "disconnect");
     * assertions compare the whole list, so both count and order matter.
     */
    private final List<String> log = new ArrayList<>();
    private SwingAppliData appliData;
    private ActivityController<SwingShellMainView> controller;
    private SwingShellMainView shell;
    private SwingBarcodeScannerManager manager;
    /**
     * Only the Capture test sets this; tearDown stops it when non-null so the port is free for the
     * next run.
     */
    private CaptureService service;

    @Before
    public void setUp() {
        // A plain activity is enough to back SwingAppliData and its database before the shell
        // activity exists.
        Activity main = Robolectric.buildActivity(Activity.class).setup().get();
        appliData = new SwingAppliData(main, new SwingApplication(main));
        SwingDatabase db = appliData.getDatabase();
        assertTrue(db.openDatabase());
        testutil.ShellFixture.createTables(db);
        // Each script inserts one row tagged with its event and the :BarcodeScanner.BarcodeRead
        // parameter, so scripts() shows which script ran and with which barcode.
        for (String sql : new String[]{
                "CREATE TABLE sw_data_script (CodeScript VARCHAR(50), sqlScript VARCHAR(4000))",
                "CREATE TABLE scans (event VARCHAR(10), barcode VARCHAR(100))",
                "INSERT INTO sw_data_script VALUES ('ON', 'INSERT INTO scans VALUES (''on'', :BarcodeScanner.BarcodeRead)')",
                "INSERT INTO sw_data_script VALUES ('SCAN', 'INSERT INTO scans VALUES (''scan'', :BarcodeScanner.BarcodeRead)')",
                "INSERT INTO sw_data_script VALUES ('OFF', 'INSERT INTO scans VALUES (''off'', :BarcodeScanner.BarcodeRead)')"}) {
            assertTrue(sql, db.executeNonQueryWithString(sql));
        }
        // Order matters: the data is loaded and published through the singleton before
        // SwingShellMainView is built, and getShell() is read only after the build.
        appliData.getStructureCom().loadDataWithStructurecom_ID("3");
        SwingAppliDataSingleton.getInstance().setAppliData(appliData);
        controller = Robolectric.buildActivity(SwingShellMainView.class).setup();
        shell = controller.get();
        // The shell's own manager, so activity results and new intents delivered to the shell
        // reach it.
        manager = appliData.getShell().getBarcodeScannerManager();
        manager.addBarcodeScannerListener(new SwingBarcodeScannerManagerListener() {
            public void deviceDidConnect() {
                log.add("connect");
            }

            public void deviceDidDisconnect() {
                log.add("disconnect");
            }

            public void barcodeDidScan(String barcode) {
                log.add("scan " + barcode);
            }

            public void barcodeCanceled() {
                log.add("cancel");
            }
        });
    }

    @After
    public void tearDown() {
        // Capture, EventBus and deviceMap are static, so this cleanup runs after every test, not
        // only the Capture one.
        Capture.unregister(manager);
        // A sticky ConnectionStateEvent left here would satisfy the next test's await at once.
        EventBus.getDefault().removeAllStickyEvents();
        SwingBarcodeScannerManager.deviceMap.clear();
        if (service != null) service.stop();
        appliData.getDatabase().deleteDatabase();
    }

    /** The rows the scripts wrote */
    private List<String> scripts() {
        List<String> rows = new ArrayList<>();
        for (var row : appliData.getDatabase().databaseQueryFactoryWithQuery("SELECT event, barcode FROM scans").executeAdapterQuery().rows) {
            // A missing barcode reads as "NULL", so a script that runs before any scan shows as
            // "on NULL".
            rows.add(row.fieldValueAsStringByName("event", "") + " " + row.fieldValueAsStringByName("barcode", "NULL"));
        }
        return rows;
    }

    private void feature(String name) {
        // Robolectric declares no system features by default, and the manager refuses a source
        // whose feature is absent.
        shadowOf(app.getPackageManager()).setSystemFeature(name, true);
    }

    @Test
    public void qrCodeScanReachesListenersAndScriptsUntilDisconnect() {
        // Without the camera feature the connect fails silently: log later holds only one
        // "connect".
        assertFalse(manager.connectWithScannerType(SwingBarcodeScannerType.QRCode));
        feature(PackageManager.FEATURE_CAMERA_ANY);
        manager.setScriptCodeOnConnect("ON");
        manager.setScriptCodeOnScan("SCAN");
        manager.setScriptCodeOnDisconnect("OFF");
        // The lowercase name still resolves to the QRCode type.
        manager.connectWithScannerTypeStr("qrcode");
        assertEquals(SwingBarcodeScannerType.QRCode, manager.getScannerType());

        // scan() starts the scan activity for a result and pushes the manager onto the shell's
        // intent-result stack; the result pops it again.
        manager.scan();
        var started = shadowOf(shell).getNextStartedActivityForResult();
        assertEquals("com.google.zxing.client.android.SCAN", started.intent.getAction());
        assertEquals(SwingBarcodeScannerManager.SCAN_QRCODE_REQCODE, started.requestCode);
        assertTrue(shell.getStackIntentResult().contains(manager));
        shadowOf(shell).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "4006381333931"));
        assertFalse(shell.getStackIntentResult().contains(manager));

        // A cancelled scan gives nothing; a result that comes after the disconnect is dropped
        manager.scan();
        shadowOf(shell).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        manager.scan();
        manager.disconnectDevice();
        shadowOf(shell).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "late"));
        assertEquals(Arrays.asList("connect", "scan 4006381333931", "disconnect"), log);
        // The connect script runs before any scan (its parameter NULL), the disconnect script with the last scan
        assertEquals(Arrays.asList("on NULL", "scan 4006381333931", "off 4006381333931"), scripts());

        // An unknown script is logged and does nothing
        manager.setScriptCodeOnConnect("NONE");
        manager.connectWithScannerType(SwingBarcodeScannerType.QRCode);
        assertEquals(3, scripts().size());
        assertTrue(ShadowLog.getLogsForTag("SwingMobile").stream().anyMatch(l -> l.msg.contains("Unknown script NONE")));
    }

    /**
     * Both the NFC feature and an enabled adapter are needed for an NFC connect to return true.
     */
    private NfcAdapter nfc() {
        feature(PackageManager.FEATURE_NFC);
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(app);
        shadowOf(adapter).setEnabled(true);
        return adapter;
    }

    private List<View> overlays() {
        // The overlays are added two levels above the current view, as siblings of the shell's
        // content.
        ViewGroup root = (ViewGroup) shell.getCurrentView().getParent().getParent();
        List<View> overlays = new ArrayList<>();
        for (int i = 0; i < root.getChildCount(); i++) {
            if (root.getChildAt(i) instanceof SwingBarcodeScannerNfcMessageView) overlays.add(root.getChildAt(i));
        }
        return overlays;
    }

    private void tag(byte[] id) {
        // A mock tag with no technologies; only its id is read.
        Tag tag = Tag.createMockTag(id, new int[0], new Bundle[0], 0);
        controller.newIntent(new Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag));
    }

    @Test
    public void nfcScanShowsTheOverlayAndGivesTheTagIdInHex() {
        NfcAdapter adapter = nfc();
        assertTrue(manager.connectWithScannerType(SwingBarcodeScannerType.NFC));
        // A tag that arrives before scan() is not read: log has no "scan 01".
        tag(new byte[]{1});
        manager.scan();
        assertEquals(1, overlays().size());
        assertSame(shell, shadowOf(adapter).getEnabledActivity());
        assertFalse(shadowOf(shadowOf(adapter).getIntent()).isImmutable());   // the system fills the tag in

        // Each id byte becomes two lowercase hex digits, leading zero kept: 0x04, 0xA2, 0x1F give
        // "04a21f".
        tag(new byte[]{0x04, (byte) 0xA2, 0x1F});
        // Hidden at once but still attached; it is removed only after the one-second idle below.
        assertEquals(View.GONE, overlays().get(0).getVisibility());
        // The scan is over: another tag is not read
        tag(new byte[]{2});
        assertEquals(Arrays.asList("connect", "scan 04a21f"), log);
        assertFalse(shell.getStackIntentResult().contains(manager));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(overlays().isEmpty());
    }

    private void ndef(NdefRecord record) {
        controller.newIntent(new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED)
                .putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new NdefMessage[]{new NdefMessage(record)}));
    }

    @Test
    public void withAScanScriptNfcReadsEveryBadgeWithoutOverlayAndDecodesNdefText() throws Exception {
        nfc();
        manager.connectWithScannerType(SwingBarcodeScannerType.NFC);
        manager.setScriptCodeOnScan("SCAN");
        // With a scan script set, NFC reads without scan() and without the overlay.
        assertTrue(overlays().isEmpty());

        ndef(NdefRecord.createTextRecord("en", "Badge 42"));
        // Status byte: bit 7 for UTF-16, bits 0-5 the length of the language code
        byte[] text = "Zoé".getBytes("UTF-16");
        // Record layout: one status byte, the five language bytes, then the text.
        byte[] payload = new byte[1 + 5 + text.length];
        // 0x80 | 5 = 0x85 sets the UTF-16 flag and a language length of 5 for "fr-CA".
        payload[0] = (byte) (0x80 | 5);
        System.arraycopy("fr-CA".getBytes(StandardCharsets.US_ASCII), 0, payload, 1, 5);
        // Java's UTF-16 encoding begins with a byte-order mark; the assert on "Zoé" needs the
        // decoded text without it.
        System.arraycopy(text, 0, payload, 6, text.length);
        ndef(new NdefRecord(NdefRecord.TNF_WELL_KNOWN, NdefRecord.RTD_TEXT, new byte[0], payload));
        assertEquals(Arrays.asList("scan Badge 42", "scan Zoé"), scripts());

        // Clearing the script stops the scan
        manager.setScriptCodeOnScan("");
        ndef(NdefRecord.createTextRecord("en", "Badge 43"));
        // Both badges also reached the listener, and "Badge 43" reached neither the listener nor
        // the scripts.
        assertEquals(Arrays.asList("connect", "scan Badge 42", "scan Zoé"), log);
    }

    @Test
    public void backCancelsTheNfcScanOnceAndIsTakenUntilTheOverlayIsGone() {
        nfc();
        manager.connectWithScannerType(SwingBarcodeScannerType.NFC);
        manager.scan();
        // The first back cancels once; the second is consumed while the overlay fades, so the
        // shell does not finish.
        shell.onBackPressed();
        shell.onBackPressed();
        assertEquals(Arrays.asList("connect", "cancel"), log);
        assertEquals(1, overlays().size());
        assertFalse(shell.isFinishing());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(overlays().isEmpty());
        // With the overlay gone, back reaches the activity again and finishes it.
        shell.onBackPressed();
        assertTrue(shell.isFinishing());
    }

    private void broadcast(Intent intent) {
        app.sendBroadcast(intent);
        // sendBroadcast only queues; idling the main looper runs the registered receivers.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent zebraScan(String data) {
        // The scan action is computed from the context, so the same call yields the action the
        // manager's receiver listens for.
        return new Intent(ZebraBarcodeScannerManager.scanAction(app)).putExtra(ZebraBarcodeScannerManager.EXTRA_DATA_STRING, data);
    }

    private Intent zebraStatus(String status) {
        Bundle notification = new Bundle();
        notification.putString("NOTIFICATION_TYPE", "SCANNER_STATUS");
        notification.putString("STATUS", status);
        return new Intent(ZebraBarcodeScannerManager.NOTIFICATION_ACTION).putExtra(ZebraBarcodeScannerManager.EXTRA_NOTIFICATION, notification);
    }

    @Test
    public void zebraBroadcastsReachTheListenersWhileRegistered() {
        manager.connectWithScannerTypeStr("ZebraAndroid");
        manager.scan();
        // scan() sends a soft-trigger broadcast; it is picked out of every broadcast sent by its
        // trigger extra.
        Intent trigger = shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> i.hasExtra(ZebraBarcodeScannerManager.EXTRA_SOFT_SCAN_TRIGGER)).findFirst().get();
        assertEquals(ZebraBarcodeScannerManager.API_ACTION, trigger.getAction());
        assertEquals("START_SCANNING", trigger.getStringExtra(ZebraBarcodeScannerManager.EXTRA_SOFT_SCAN_TRIGGER));
        broadcast(zebraScan("ZB-1"));
        // A broadcast without data is no scan
        broadcast(new Intent(ZebraBarcodeScannerManager.scanAction(app)));
        // IDLE after a scan that delivered data gives no cancel; log shows only one "cancel".
        broadcast(zebraStatus("IDLE"));

        // A soft scan that ends without data is cancelled
        manager.scan();
        broadcast(zebraStatus("SCANNING"));
        broadcast(zebraStatus("IDLE"));

        // Paused, the receivers are off; resumed, on again
        controller.pause();
        broadcast(zebraScan("ZB-2"));
        controller.resume();
        broadcast(zebraScan("ZB-3"));
        manager.disconnectDevice();
        broadcast(zebraScan("ZB-4"));
        assertEquals(Arrays.asList("connect", "scan ZB-1", "cancel", "scan ZB-3", "disconnect"), log);
    }

    private JSONObject rpc(String method, JSONObject params) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + CaptureService.DEFAULT_PORT + "/capture/v1/api").openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(new JSONObject().put("jsonrpc", "2.0").put("id", 1).put("method", method).put("params", params).toString().getBytes(StandardCharsets.UTF_8));
        }
        // Only the "result" member is read; a JSON-RPC error reply would throw here.
        return new JSONObject(new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("result");
    }

    /**
     * Polls up to 500 times 20 ms, idling the main looper each round so posted events run; null
     * and FALSE both mean not yet.
     */
    private static <T> T await(Supplier<T> value) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            T result = value.get();
            if (result != null && !Boolean.FALSE.equals(result)) return result;
            Thread.sleep(20);
        }
        throw new AssertionError("Timed out");
    }

    private JSONObject decoded(long result, String data) throws Exception {
        JSONArray bytes = new JSONArray();
        // The data goes as a JSON array of signed byte values: "CAP-7" gives [67,65,80,45,55].
        for (byte b : data.getBytes(StandardCharsets.UTF_8)) bytes.put(b);
        return new JSONObject().put("id", Event.DECODED_DATA).put("value", new JSONObject().put("result", result).put("data", bytes));
    }

    @Test
    public void captureDecodedDataReachesOnScanAfterTheDeviceArrives() throws Exception {
        // The app key carries "android:" plus this package name.
        AppKey appKey = new AppKey("key-1", "android:" + app.getPackageName(), "dev-1");
        service = new CaptureService(CaptureService.DEFAULT_PORT, appKey);
        service.start();
        feature(PackageManager.FEATURE_BLUETOOTH);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);

        // Without the permissions of this SDK level, they are asked for and nothing connects
        assertFalse(manager.connectWithScannerType(SwingBarcodeScannerType.BelvoMex));
        // Both permissions are asked for in one request, in this order.
        assertArrayEquals(new String[]{Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN},
                shadowOf(shell).getLastRequestedPermission().requestedPermissions);
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        assertTrue(manager.connectWithScannerType(SwingBarcodeScannerType.BelvoMex));
        // Waits for the sticky event whose state is READY; its client handle is needed for the
        // RPCs below.
        ConnectionStateEvent ready = await(() -> {
            ConnectionStateEvent event = EventBus.getDefault().getStickyEvent(ConnectionStateEvent.class);
            return event != null && event.getState().intValue() == ConnectionState.READY ? event : null;
        });

        JSONObject params = appKey.toJsonObject().put("capturehandle", ready.getClient().getHandle());
        int reverseClient = rpc("troyopenreverseclient", params).getInt("handle");
        // Opening a device through the reverse client is the device arrival: the listener gets
        // "connect" and deviceMap gains the device's guid.
        int device = rpc("troyopendevice", new JSONObject().put("handle", reverseClient).put("guid", "G-1").put("name", "S700")).getInt("handle");
        await(() -> log.contains("connect"));
        assertTrue(SwingBarcodeScannerManager.deviceMap.containsKey("G-1"));

        // A non-zero result with empty data gives no scan; only "CAP-7" appears in log.
        rpc("troynotifyevent", new JSONObject().put("handle", device).put("event", decoded(-91, "")));
        rpc("troynotifyevent", new JSONObject().put("handle", device).put("event", decoded(0, "CAP-7")));
        await(() -> log.contains("scan CAP-7"));
        manager.disconnectDevice();
        // Disconnecting removes every device from the static map.
        assertTrue(SwingBarcodeScannerManager.deviceMap.isEmpty());
        assertEquals(Arrays.asList("connect", "scan CAP-7", "disconnect"), log);
    }
}
