/*
 * Drives the capture stack end to end under Robolectric: a CaptureService, a CaptureClient, a
 * CaptureExtension with its reverse client, the SocketCam view finder and the HTTP transport.
 * Callbacks, EventBus subscribers and log lines are turned into values the test thread can wait
 * for. complete blocks on a property callback, next takes events in arrival order, and await keeps
 * running the main looper until a condition holds. Each test starts a service only when it needs
 * one.
 */
package com.belvomex.capture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.belvomex.capture.android.Capture;
import com.belvomex.capture.client.CaptureClient;
import com.belvomex.capture.client.Configuration;
import com.belvomex.capture.client.ConnectionState;
import com.belvomex.capture.client.DataEvent;
import com.belvomex.capture.client.DeviceStateEvent;
import com.belvomex.capture.client.callbacks.PropertyCallback;
import com.belvomex.capture.rpc.RpcTransport;
import com.belvomex.capture.rpc.http.HttpRpcTransport;
import com.belvomex.capture.service.CaptureService;
import com.belvomex.capture.socketcam.client.CaptureExtension;
import com.belvomex.capture.socketcam.client.ReverseClient;
import com.belvomex.capture.socketcam.client.ReverseClientListener;
import com.belvomex.capture.socketcam.utilities.CaptureSharedPreferences;
import com.belvomex.capture.socketcam.view.SocketCamCaptureActivity;
import com.belvomex.capture.socketcam.zxing.scanner.ScanOptions;
import com.belvomex.capture.troy.ExtensionScope;
import com.belvomex.capture.troy.SocketCamDevice;

import com.sun.net.httpserver.HttpServer;

import java.lang.ref.WeakReference;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.List;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

/** The client, the extension and the view finder joined through the Capture service stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CaptureChainTest {
    /**
     * Property id the first test sets; it is passed to Property.create with or without a byte
     * value.
     */
    private static final int SOCKETCAM_STATUS = -2147352569;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The service and the extension share this key; a different key id is what makes the reverse
     * client throw in the second test.
     */
    private final AppKey appKey = new AppKey("key-1", "android:" + app.getPackageName(), "dev-1");
    /**
     * Both subscribers fill it on the main thread, and only next drains it, in the order the
     * events were posted.
     */
    private final BlockingQueue<Object> events = new LinkedBlockingQueue<>();
    /**
     * A copy-on-write list, so the listener can add to it while await runs contains on it.
     */
    private final List<Integer> extensionStates = new CopyOnWriteArrayList<>();
    private CaptureService service;

    /**
     * MAIN delivery runs only when the main looper is idled, which await does on every round.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onData(DataEvent event) {
        events.add(event);
    }

    /**
     * Sticky, so a device state posted before register is still delivered at registration.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onDevice(DeviceStateEvent event) {
        events.add(event);
    }

    @After
    public void tearDown() {
        Capture.unregister(this);
        // Left in place, sticky device events would reach the next test's subscriber as soon as it
        // registers.
        EventBus.getDefault().removeAllStickyEvents();
        if (service != null) service.stop();
    }

    @Test
    public void socketCamScanReachesTheClientAsDataEvent() throws Exception {
        startService();
        CaptureClient client = Capture.builder(app).enableLogging(false).build();
        Capture.register(this);
        List<Integer> states = new CopyOnWriteArrayList<>();
        // Every connection state reported to the client is recorded as an int; the READY wait and
        // the final DISCONNECTED check read this list.
        client.connect(state -> states.add(state.intValue()));
        await(() -> states.contains(ConnectionState.READY));
        // The extension is tied to this client through its handle, with the shared app key and
        // local scope.
        CaptureExtension extension = new CaptureExtension.Builder().setContext(app).setClientHandle(client.getHandle())
                .setAppKey(appKey).setExtensionScope(ExtensionScope.LOCAL).setListener(new CaptureExtension.Listener() {
                    public void onExtensionStateChanged(ConnectionState state) {
                        extensionStates.add(state.intValue());
                    }

                    public void onError(CaptureError error) {
                    }
                }).build();
        extension.start();
        await(() -> extensionStates.contains(ConnectionState.READY));

        // updateSocketCam: 1..4 only, a missing value fails, 3 opens the device, 2 closes it as 4
        assertEquals(-18, complete(cb -> client.setProperty(Property.create(SOCKETCAM_STATUS, (byte) 5), cb)).getCode());
        assertEquals(-33, complete(cb -> client.setProperty(Property.create(SOCKETCAM_STATUS), cb)).getCode());
        // A null error means success; opening the device then posts the DeviceStateEvent read
        // next.
        assertNull(complete(cb -> client.setProperty(Property.create(SOCKETCAM_STATUS, (byte) 3), cb)));
        DeviceStateEvent arrival = next(DeviceStateEvent.class);
        assertEquals(8, arrival.getState().intValue());
        // The extension knows its device from the open's answer, which may come after the arrival
        await(() -> ShadowLog.getLogsForTag("ReverseClient").stream().anyMatch(log -> log.msg.contains("open device is successful")));

        // TRIGGER_START goes through the device object carried by the arrival event and must
        // succeed before the view finder starts.
        assertNull(complete(cb -> arrival.getDevice().setProperty(
                Property.create(SocketCamDevice.PROPERTY_TRIGGER, SocketCamDevice.TRIGGER_START), cb)));
        // getNextStartedActivity returns null until something has been started, so await keeps
        // polling it.
        Intent viewFinder = await(() -> shadowOf(app).getNextStartedActivity());
        assertEquals(SocketCamCaptureActivity.class.getName(), viewFinder.getComponent().getClassName());
        // setup takes the activity through create, start and resume; during that it starts the
        // scanner for a result, which the next lines read.
        Activity activity = Robolectric.buildActivity(SocketCamCaptureActivity.class, viewFinder).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        Intent scan = shadow.getNextStartedActivityForResult().intent;
        assertEquals(ScanOptions.SCAN_ACTION, scan.getAction());
        // The scanner's answer is faked with RESULT_OK and an EAN_13 value; the activity must then
        // finish and the code must reach the client as a DataEvent.
        shadow.receiveResult(scan, Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", "4006381333931").putExtra("SCAN_RESULT_FORMAT", "EAN_13"));
        assertTrue(activity.isFinishing());
        DataEvent data = next(DataEvent.class);
        assertEquals(0L, data.getData().result);
        assertEquals("4006381333931", data.getData().getString());

        // Status 2 removes the device opened above: the removal event names the same GUID and has
        // state 0.
        assertNull(complete(cb -> client.setProperty(Property.create(SOCKETCAM_STATUS, (byte) 2), cb)));
        DeviceStateEvent removal = next(DeviceStateEvent.class);
        assertEquals(arrival.getDevice().getDeviceGuid(), removal.getDevice().getDeviceGuid());
        assertEquals(0, removal.getState().intValue());
        assertEquals(4, new CaptureSharedPreferences(app).get("SocketCamStatus", (byte) 0));

        // A client that connects with another handle restarts the extension on it: the old reverse client is closed
        CaptureClient other = new CaptureClient(app);
        // Cleared first, so the awaited DISCONNECTED and READY can only come from the restart.
        extensionStates.clear();
        other.connect(state -> { });
        await(() -> extensionStates.contains(ConnectionState.DISCONNECTED) && extensionStates.contains(ConnectionState.READY));

        extension.stop();
        other.disconnect();
        client.disconnect();
        // The last recorded state of both the client and the extension must be DISCONNECTED; both
        // lists already hold READY, so get(size - 1) never sees an empty list.
        await(() -> states.get(states.size() - 1) == ConnectionState.DISCONNECTED
                && extensionStates.get(extensionStates.size() - 1) == ConnectionState.DISCONNECTED);
    }

    @Test
    public void openIsRetriedOnlyOnTransportErrorsAndAppKeyMismatchThrows() throws Exception {
        // No service: -32500 is retried, maxRetries 2 makes three tries
        ConnectionState failed = connectReverseClient(appKey, 2);
        assertEquals(-32500, failed.getError().getCode());
        assertEquals(3, tries());

        startService();
        // The service now answers but refuses the open with -11, which is not retried, so the
        // attempt count rises only from 3 to 4.
        ConnectionState refused = connectReverseClient(appKey, 2);
        assertEquals(-11, refused.getError().getCode());
        assertEquals(4, tries());

        // The key mismatch is thrown on another thread, so the default uncaught handler hands it
        // to this future; the previous handler is restored in finally even when an assertion
        // fails.
        CompletableFuture<Throwable> thrown = new CompletableFuture<>();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> thrown.complete(e));
        try {
            // key-2 differs from the service's key-1, while the package and device id match.
            connectReverseClient(new AppKey("key-2", "android:" + app.getPackageName(), "dev-1"), 2);
            Throwable e = thrown.get(10, TimeUnit.SECONDS);
            assertTrue(e instanceof IllegalArgumentException);
            assertEquals("The application key does not match the application", e.getMessage());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
    }

    @Test
    public void transportReportsFailedExchangesAndClosesFailedPolls() throws Exception {
        // Every request is answered 500; the caller's port tells its connections apart
        Set<Integer> ports = ConcurrentHashMap.newKeySet();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            exchange.getRequestBody().readAllBytes();
            ports.add(exchange.getRemoteAddress().getPort());
            // The length 4 matches the four bytes of "busy" written next; close ends the exchange.
            exchange.sendResponseHeaders(500, 4);
            exchange.getResponseBody().write("busy".getBytes());
            exchange.close();
        });
        server.start();
        HttpRpcTransport transport = new HttpRpcTransport.Builder()
                .setEndpoint(new URL("http://127.0.0.1:" + server.getAddress().getPort() + "/capture/v1/api")).build();
        try {
            CompletableFuture<String> answer = new CompletableFuture<>();
            // A 500 reply ends in onError rather than in onResponse with "busy", so the future
            // holds "error".
            transport.send("{}", new RpcTransport.Callback() {
                public void onError() {
                    answer.complete("error");
                }

                public void onResponse(String response) {
                    answer.complete(response);
                }
            });
            assertEquals("error", answer.get(10, TimeUnit.SECONDS));

            AtomicInteger failures = new AtomicInteger();
            RpcTransport.Listener listener = new RpcTransport.Listener() {
                public void transportConnectionFailure() {
                    failures.incrementAndGet();
                }

                public void transportReceivedNotification(String notification) {
                }
            };
            // A generator with no polling request to send
            transport.subscribe(() -> null, listener);
            // Even with nothing to send, the poll is reported as a connection failure.
            await(() -> failures.get() > 0);
            transport.unsubscribe();
            // Failed polls give their connection back, so one serves them all
            ports.clear();
            failures.set(0);
            transport.subscribe(() -> "{}", listener);
            // Waits for five or more failed polls, then checks that every one arrived from the
            // same client port.
            await(() -> failures.get() >= 5);
            transport.unsubscribe();
            assertEquals(1, ports.size());
        } finally {
            transport.unsubscribe();
            server.stop(0);
        }
    }

    private void startService() throws Exception {
        service = new CaptureService(CaptureService.DEFAULT_PORT, appKey);
        service.start();
    }

    private long tries() {
        // Counts every establishRpcConnection line ReverseClient has logged so far in the test,
        // one per connection attempt, so the second test reads a running total: 3, then 4.
        return ShadowLog.getLogsForTag("ReverseClient").stream()
                .filter(log -> log.msg.equals("SocketCam: establishRpcConnection")).count();
    }

    /** Connects a reverse client for client handle 99 and returns its first state after connecting (2). */
    private ConnectionState connectReverseClient(AppKey key, int maxRetries) throws Exception {
        Configuration configuration = new Configuration();
        configuration.appKey(key);
        // Handle 99 with local scope; the configuration carries only the app key.
        ReverseClient reverseClient = new ReverseClient(new WeakReference<>(app), configuration, 99, ExtensionScope.LOCAL);
        BlockingQueue<ConnectionState> states = new LinkedBlockingQueue<>();
        // Only state changes are recorded; the other callbacks do nothing or return fixed values.
        reverseClient.setListener(new ReverseClientListener() {
            public void onConnectionStateChange(ConnectionState state) {
                states.add(state);
            }

            public void onError(CaptureError error) {
            }

            public void triggerViewFinder(int deviceHandle, boolean isContinuousMode) {
            }

            public boolean setDataSourceStatus(int dataSource, int status, int deviceHandle) {
                return false;
            }

            public int getDataSourceStatus(int dataSource, int deviceHandle) {
                return 0;
            }

            public long getBatteryLevel() {
                return 0;
            }
        });
        reverseClient.connect(maxRetries);
        assertEquals(ConnectionState.CONNECTING, states.take().intValue());
        // Waits at most five seconds for the next state and returns null if none comes.
        return states.poll(5, TimeUnit.SECONDS);
    }

    private CaptureError complete(Consumer<PropertyCallback> call) throws Exception {
        CompletableFuture<CaptureError> result = new CompletableFuture<>();
        // The property in the callback is ignored; only the error, null on success, completes the
        // future.
        call.accept((error, property) -> result.complete(error));
        return result.get(10, TimeUnit.SECONDS);
    }

    private <T> T next(Class<T> type) throws Exception {
        // The head of the queue is taken only when it has the requested type. An event of another
        // type at the head is never skipped, so next then waits until await times out.
        return type.cast(await(() -> type.isInstance(events.peek()) ? events.poll() : null));
    }

    /** Runs the main looper (EventBus MAIN subscribers, broadcasts) until the value is there. */
    private static <T> T await(Supplier<T> value) throws Exception {
        // 500 rounds of an idle plus a 20 ms sleep give about ten seconds before the wait gives
        // up.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            T result = value.get();
            // Both null and Boolean.FALSE mean not yet; any other value, such as an Intent or
            // TRUE, ends the wait and is returned.
            if (result != null && !Boolean.FALSE.equals(result)) return result;
            Thread.sleep(20);
        }
        throw new AssertionError("Timed out");
    }
}
