/*
 * Connects a camera-based scanner to the Capture service through a ReverseClient, and keeps
 * per-device symbology settings. Builder makes a single instance, reached through getInstance().
 * The constructor registers ConnectionStateReceiver, which drops the reverse client when Capture
 * disconnects and rebuilds it with the new client handle on reconnect, but only after start().
 * Requests from the reverse client (viewfinder, data-source status, battery level) arrive through
 * ReverseClientListener, and scan results go back through onDataScanned and onDataScanCanceled.
 * Data-source states are cached per device name and written to DataSourceSharedPreference on every
 * change.
 */
package com.belvomex.capture.socketcam.client;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.BatteryManager;
import android.os.Bundle;
import android.util.Log;

import com.google.zxing.BarcodeFormat;
import com.belvomex.capture.AppKey;
import com.belvomex.capture.CaptureError;
import com.belvomex.capture.client.CaptureClient;
import com.belvomex.capture.client.Configuration;
import com.belvomex.capture.client.ConnectionState;
import com.belvomex.capture.socketcam.utilities.DataSourceSharedPreference;
import com.belvomex.capture.socketcam.view.SocketCamCaptureActivity;
import com.belvomex.capture.troy.ExtensionScope;
import com.belvomex.capture.troy.SocketCamDevice;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CaptureExtension implements ReverseClientListener {

    public static final String TAG = "CaptureExtension";
    private static final String KEY_APPKEY = "com.belvomex.capture.APP_KEY";
    private static final String KEY_DEV_ID = "com.belvomex.capture.DEVELOPER_ID";
    /**
     * Layout of the getBatteryLevel() result: the maximum sits in bits 16 and up, and the current
     * percent in bits 8 to 15.
     */
    public static int SHIFT_MAX_BATTERY_LEVEL = 16;
    public static int SHIFT_REAL_BATTERY_LEVEL = 8;
    public static long MAX_BATTERY_LEVEL = 100;
    /**
     * Set only by Builder.build(), which replaces it when the client handle changes.
     */
    private static CaptureExtension mInstance;
    /**
     * True between start() and stop(); a CONNECTED broadcast rebuilds the reverse client only
     * while it is true.
     */
    private boolean isStarted = false;
    /**
     * Maps device name to that device's states, keyed by data-source id as a decimal string.
     * Entries are loaded lazily from shared preferences and never evicted.
     */
    Map<String, HashMap<String, Integer>> deviceDataSourceMap = new HashMap<>();
    private WeakReference<Context> mContextWeakRef;
    private Configuration mConfiguration;
    private int mClientHandle;
    private ExtensionScope mExtensionScope;
    private ReverseClient mReverseClient;
    private Listener mListener;

    private CaptureExtension(WeakReference<Context> contextWeakRef, Configuration configuration,
                             int clientHandle, ExtensionScope scope, Listener listener) {
        mContextWeakRef = contextWeakRef;
        mConfiguration = configuration;
        mClientHandle = clientHandle;
        mExtensionScope = scope;
        mListener = listener;
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(CaptureClient.ACTION_CONNECTION_STATE);

        ConnectionStateReceiver connectionStateReceiver = new ConnectionStateReceiver();
        // The receiver finds the extension through getInstance(), so it acts on whichever instance
        // is current when a broadcast arrives.
        contextWeakRef.get().registerReceiver(connectionStateReceiver, intentFilter);
    }

    /**
     * Called on CONNECTED broadcasts. It stores the new handle and goes through start(), which
     * keeps the reverse client only if the client's handle already matches.
     */
    private void restart(int clientHandle) {
        if(isStarted) {
            mClientHandle = clientHandle;
            start();
        }
    }

    public void start() {
        isStarted = true;
        Log.d(TAG, "SocketCam: start : creating reverse client : client handle = " + mClientHandle);
        // An unchanged handle keeps the current reverse client, so repeated start() calls don't
        // reconnect; a different handle disconnects the old client first.
        if(mReverseClient!= null && mReverseClient.getClientHandle() == mClientHandle) {
            Log.d(TAG, "SocketCam: start : use existing mReverseClient");
            return;
        }
        disconnectReverseClient();
        mReverseClient =  new ReverseClient(mContextWeakRef, mConfiguration, mClientHandle, mExtensionScope);
        mReverseClient.setListener(this);
        mReverseClient.connect();
    }

    private void disconnectReverseClient() {
        Log.d(TAG, "SocketCam: stop");
        if(mReverseClient == null) return;
        mReverseClient.disconnect();
        mReverseClient = null;
    }

    /**
     * Unlike disconnectReverseClient(), this also clears isStarted, so later CONNECTED broadcasts
     * don't restart the client.
     */
    public void stop() {
        isStarted = false;
        disconnectReverseClient();
    }

    /**
     * Needs a live reverse client, that is, start() called and no disconnect since; otherwise
     * mReverseClient is null.
     */
    protected void onDataScanned(int deviceHandle, byte[] data, int dataSource) {
        Log.d(TAG, "SocketCam: onDataScanned");
        mReverseClient.sendData(deviceHandle, data, dataSource);
    }

    protected void onDataScanCanceled(int deviceHandle) {
        Log.d(TAG, "SocketCam: onDataScanCanceled");
        mReverseClient.sendDataCanceled(deviceHandle);
    }

    @Override
    public void triggerViewFinder(int deviceHandle, boolean isContinuousMode) {
        Log.d(TAG, "SocketCam: triggerViewFinder");
        Context context = mContextWeakRef.get();
        Intent camIntent = new Intent(context, SocketCamCaptureActivity.class);
        camIntent.putExtra("EXTRA_DEVICE_HANDLE", deviceHandle);
        camIntent.putExtra("CAM_CUSTOMIZE_DP_SIZE", 120);
        camIntent.putExtra("DECODE_CONTINUOUS_MODE", isContinuousMode);
        // NEW_TASK allows starting the activity from a non-activity context; SINGLE_TOP reuses the
        // activity when it is already on top instead of stacking another.
        camIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(camIntent);
    }

    public static CaptureExtension getInstance() {
        if(mInstance == null) Log.e(TAG, "CaptureExtension instance is null");
        return mInstance;
    }

    /**
     * Returns the cached map itself, so callers that change it change the cache. On a miss it
     * loads from shared preferences, defaulting to an empty map, and caches the result.
     */
    private HashMap<String, Integer> getDataSourceStates(String deviceName) {
        if (deviceDataSourceMap.get(deviceName) != null) {
            return deviceDataSourceMap.get(deviceName);
        } else {
            DataSourceSharedPreference dataSourceSharedPreference = new DataSourceSharedPreference(mContextWeakRef.get());
            HashMap<String, Integer> resultMap = dataSourceSharedPreference.get(deviceName, new HashMap<>());

            deviceDataSourceMap.put(deviceName, resultMap);
            return resultMap;
        }
    }

    /**
     * Changes the cached map in place, then stores the whole map for the device, so the preference
     * mirrors the cache.
     */
    private void updateDataSourceStatus(int dataSource, int status, String deviceName) {
        HashMap<String, Integer> resultMap = getDataSourceStates(deviceName);
        resultMap.put(String.valueOf(dataSource), status);

        DataSourceSharedPreference dataSourceSharedPreference = new DataSourceSharedPreference(mContextWeakRef.get());
        dataSourceSharedPreference.set(deviceName, resultMap);
    }

    @Override
    public boolean setDataSourceStatus(int dataSource, int status, int deviceHandle) {
        BarcodeFormat barcodeFormat = Convert.toBarcodeFormat(dataSource);
        if (barcodeFormat == null)
            return false;
        String deviceName = getDeviceName(deviceHandle);
        updateDataSourceStatus(dataSource, status, deviceName);
        return true;
    }

    /**
     * Returns 2 for an id with no BarcodeFormat and 1 for a mapped id with no stored status.
     * Otherwise it returns the stored value, e.g. 0 after setDataSourceStatus(id, 0, handle).
     */
    @Override
    public int getDataSourceStatus(int dataSource, int deviceHandle) {
        BarcodeFormat barcodeFormat = Convert.toBarcodeFormat(dataSource);
        if (barcodeFormat == null)
            return 2;
        String deviceName = getDeviceName(deviceHandle);
        HashMap<String, Integer> resultMap = getDataSourceStates(deviceName);

        if (!resultMap.containsKey(String.valueOf(dataSource))) {
            return 1;
        }
        return resultMap.get(String.valueOf(dataSource));
    }

    /**
     * Lists every BarcodeFormat whose id has no stored status or a stored 1. RSS_14 and
     * UPC_EAN_EXTENSION both get the not-specified id, so they share one key.
     */
    public List<BarcodeFormat> getSupportedBarcodeFormats(int deviceHandle) {
        List<BarcodeFormat> supportBarcodeFormat = new ArrayList<>();

        BarcodeFormat[] allBarcodeFormats = BarcodeFormat.values();
        String deviceName = getDeviceName(deviceHandle);
        HashMap<String, Integer> resultMap = getDataSourceStates(deviceName);

        for (BarcodeFormat format : allBarcodeFormats) {
            int dataSource = Convert.toDataSourceId(format.name());
            if (!resultMap.containsKey(String.valueOf(dataSource)) || resultMap.get(String.valueOf(dataSource)) == 1) {
                supportBarcodeFormat.add(format);
            }
        }
        return supportBarcodeFormat;
    }

    /**
     * Throws java.lang.Error, not an Exception, for a handle the reverse client doesn't know, so
     * catch (Exception) won't stop it. Every data-source method above goes through here.
     */
    private String getDeviceName(int deviceHandle) {
        SocketCamDevice socketCamDevice = mReverseClient.getSocketCamDevice(deviceHandle);
        if (socketCamDevice == null) {
            throw new Error("Not registered device handle");
        }
        return socketCamDevice.getDeviceName();
    }

    @Override
    public long getBatteryLevel() {
        Context context = mContextWeakRef.get();
        IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // Registering a null receiver returns the current sticky battery intent without
        // registering anything.
        Intent batteryStatus = context.registerReceiver(null, ifilter);

        int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

        // For example, level 150 of scale 200 gives 75.0, truncated to 75. With level 87 of scale
        // 100 the result is (100 << 16) | (87 << 8) = 6553600 + 22272 = 6575872.
        double levelPercent = level * 100.0 / (float) scale;
        int batteryPercent = (int) levelPercent;

        return ((MAX_BATTERY_LEVEL << SHIFT_MAX_BATTERY_LEVEL) | ((long) batteryPercent << SHIFT_REAL_BATTERY_LEVEL));
    }

    @Override
    public void onConnectionStateChange(ConnectionState connectionState) {
        // Both listener callbacks drop events when no listener was given to Builder.
        if(mListener == null) return;
        mListener.onExtensionStateChanged(connectionState);
    }

    @Override
    public void onError(CaptureError error) {
        if(mListener == null) return;
        mListener.onError(error);
    }

    public interface Listener {
        void onExtensionStateChanged(ConnectionState connectionState);
        void onError(CaptureError captureError);
    }

    public static class Builder {
        private WeakReference<Context> mContextWeakRef;
        private int mClientHandle;
        private Listener mListener;
        private ExtensionScope mExtensionScope;
        private AppKey mAppKey;

        public Builder setContext(Context context) {
            mContextWeakRef = new WeakReference<>(context);
            return this;
        }

        public Builder setClientHandle(int clientHandle) {
            mClientHandle = clientHandle;
            return this;
        }

        public Builder setExtensionScope(ExtensionScope scope) {
            mExtensionScope = scope;
            return this;
        }

        public Builder setAppKey(AppKey appKey) {
            mAppKey = appKey;
            return this;
        }

        public Builder setListener(Listener listener) {
            mListener = listener;
            return this;
        }

        public CaptureExtension build() {
            if (mContextWeakRef == null) {
                throw new RuntimeException("Context is required while building CaptureExtension");
            }

            if(mClientHandle == 0) {
                throw new RuntimeException("Invalid client handle. Client handle is available as a result of opening Capture");
            }

            // With the same handle, the existing instance is returned with only its context
            // replaced; any new listener, scope or app key given to this builder is ignored.
            if(mInstance != null && mInstance.mClientHandle == mClientHandle) {
                Log.w(TAG, "Returning the existing instance of CaptureExtension");
                mInstance.mContextWeakRef = mContextWeakRef;
                return mInstance;
            }

            Configuration configuration = new Configuration();
            Context applicationContext = mContextWeakRef.get().getApplicationContext();

            // Without an explicit AppKey, this reads the app key and developer id from the
            // manifest meta-data, where missing entries become "" through the getString defaults.
            // The app id is "android:" plus the package name.
            if(mAppKey == null) {
                String package_name = applicationContext.getPackageName();
                PackageManager pm = applicationContext.getPackageManager();
                ApplicationInfo app = null;
                try {
                    app = pm.getApplicationInfo(package_name, PackageManager.GET_META_DATA);
                } catch (PackageManager.NameNotFoundException e) {
                    throw new RuntimeException(e);
                }
                Bundle bundle = app.metaData;

                String appkey = bundle.getString(KEY_APPKEY, "");
                String developerId = bundle.getString(KEY_DEV_ID, "");
                String appId = String.format("android:%s", package_name);

                if (appId == null || developerId == null || appkey == null)
                    throw new RuntimeException("Appkey parameters are missing from meta data while building CaptureExtension");

                mAppKey = new AppKey(appkey, appId, developerId);
            }

            configuration.appKey(mAppKey);
            configuration.setContext(applicationContext);
            // A different handle builds a new instance, which replaces mInstance.
            mInstance = new CaptureExtension(mContextWeakRef, configuration, mClientHandle, mExtensionScope, mListener);

            return mInstance;
        }
    }

    /**
     * Reads the status and client handle from the broadcast, both defaulting to 0, and ignores any
     * state other than DISCONNECTED and CONNECTED.
     */
    public static class ConnectionStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            int connectionState = intent.getIntExtra("EXTRA_STATUS", 0);
            int clientHandle = intent.getIntExtra("EXTRA_CLIENT_HANDLE", 0);
            Log.d(TAG, "ConnectionStateReceiver onReceive : status = " + connectionState);
            switch (connectionState) {
                case ConnectionState.DISCONNECTED:
                    // Drops the reverse client but leaves isStarted set, so a later CONNECTED
                    // broadcast rebuilds it with the new handle.
                    CaptureExtension.getInstance().disconnectReverseClient();
                    break;
                case ConnectionState.CONNECTED:
                    CaptureExtension.getInstance().restart(clientHandle);
                    break;
            }
        }
    }
}
