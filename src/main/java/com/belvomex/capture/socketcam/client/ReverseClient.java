/*
 * Connects a capture client to a remote service over RPC and exposes locally opened
 * SocketCamDevice instances to it. connect sets a retry budget, reports CONNECTING and starts the
 * RPC connection. onConnected reports CONNECTED and READY, then opens a device when the stored
 * status is 3. Incoming get and set property requests are sent by handle to an open device or
 * answered here for the status property, and replies go back through the RPC client. The
 * connection state object, the device map keyed by handle and the pending disconnection reason are
 * shared across these callbacks. A ReverseClientListener must be set before connect, because every
 * state change calls it.
 */
package com.belvomex.capture.socketcam.client;

import android.content.Context;
import android.util.Log;

import com.belvomex.capture.CaptureError;
import com.belvomex.capture.Event;
import com.belvomex.capture.Notification;
import com.belvomex.capture.Property;
import com.belvomex.capture.client.Configuration;
import com.belvomex.capture.client.ConnectionState;
import com.belvomex.capture.client.callbacks.PropertyCallback;
import com.belvomex.capture.jrpc.RpcError;
import com.belvomex.capture.jrpc.RpcRequest;
import com.belvomex.capture.jrpc.RpcResponse;
import com.belvomex.capture.rpc.RpcClient;
import com.belvomex.capture.rpc.TroyRpcClientListener;
import com.belvomex.capture.socketcam.rpc.SocketCamRpcClient;
import com.belvomex.capture.socketcam.utilities.CaptureSharedPreferences;
import com.belvomex.capture.troy.ExtensionScope;
import com.belvomex.capture.troy.PropertyError;
import com.belvomex.capture.troy.SocketCamDevice;
import com.belvomex.capture.types.DecodedData;
import com.belvomex.capture.types.Device;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class ReverseClient implements TroyRpcClientListener, SocketCamDevice.SocketCamListener {

    public static final String TAG = "ReverseClient";

    /**
     * Held weakly. The referent is read each time shared preferences are built for the status
     * property.
     */
    private WeakReference<Context> mContextWeakRef;
    private final RpcClient mRpcClient;
    /**
     * Open devices keyed by the handle from the open-device RPC result. Entries are added in
     * openDevice's response callback and removed in closeDevice's response callback.
     */
    private final Map<Integer, SocketCamDevice> mSocketCamDeviceList;
    private int mClientHandle;
    private int mHandle;
    private final Configuration mConfiguration;
    private ConnectionState mConnectionState;
    /**
     * mConnectionAttempts counts calls to establishRpcConnection. retryRpcConnection compares it
     * against mMaxRetries to decide whether another attempt is allowed.
     */
    private int mMaxRetries;
    private int mConnectionAttempts;
    /**
     * Pending reason passed with the DISCONNECTING and DISCONNECTED states. It is null when the
     * disconnection was not caused by an error or a close.
     */
    private CaptureError mReasonForDisconnection;

    private ReverseClientListener mReverseClientListener;

    /**
     * The RPC client is built with this object as its listener, so connection, error and
     * property-request callbacks all arrive in the methods below.
     */
    public ReverseClient(WeakReference<Context> context, Configuration configuration, int clientHandle, ExtensionScope extensionScope) {
        mClientHandle = clientHandle;
        mContextWeakRef = context;
        mConfiguration = configuration;
        mConnectionState = new ConnectionState();

        mRpcClient = new SocketCamRpcClient.Builder().setCaptureClientHandle(clientHandle)
                .setExtensionScope(extensionScope).setListener(this).build();

        mSocketCamDeviceList = new HashMap<>();
    }

    /**
     * With zero retries, only the first connection attempt is made.
     */
    public void connect() {
        Log.d(TAG, "SocketCam: connect ");
        connect(0);
    }

    /**
     * With maxRetries 2, failures with code -32500 retry after 100 ms and then 200 ms. A third
     * failure gives up, so there are three attempts in all.
     */
    public void connect(int maxRetries) {
        Log.d(TAG, "SocketCam: connect : maxRetries = " + maxRetries);
        mMaxRetries = maxRetries;
        updateConnectionState(ConnectionState.CONNECTING);
        // Reset before establishRpcConnection, which increments the counter to 1 for the first
        // attempt.
        mConnectionAttempts = 0;
        establishRpcConnection();
    }

    public void disconnect() {
        Log.d(TAG, "SocketCam: disconnect() called : client isconnected : " + mRpcClient.isConnected());
        if (mRpcClient.isConnected()) {
            // The reason is kept in the field so that onDisconnected reports the same error. It is
            // cleared there once reported. A reason already set by onConnectionFailure is kept.
            if (mReasonForDisconnection == null) mReasonForDisconnection = new CaptureError(-588, "Capture client is closed");
            updateConnectionState(ConnectionState.DISCONNECTING, mReasonForDisconnection);
            mRpcClient.disconnect();
        } else {
            // Without a live RPC connection, DISCONNECTED is reported directly with whatever
            // reason is pending. No DISCONNECTING state is reported first.
            onDisconnected();
        }
    }

    public void setListener(ReverseClientListener listener) {
        Log.d(TAG, "SocketCam: setListener");
        mReverseClientListener = listener;
    }

    /**
     * When not connected, the method returns without invoking the callback, so the caller gets no
     * reply. Any exception while handling is reported as error -33 with the request property.
     */
    public void setProperty(final Property property, final PropertyCallback propertyCallback) {

        if (!isConnected()) {
            return;
        }

        Log.d(TAG, "SocketCam: setProperty : property = " + property.id);
        CaptureError error = null;
        Property replyDeviceProperty = null;

        try {
            switch (property.id) {
                case -2147352569:
                    error = updateSocketCam(property.byte_);
                    // The reply carries only the property id, not the status value that was
                    // written.
                    replyDeviceProperty = Property.create(-2147352569);
                    break;
                default:
                    // Unsupported ids get error -15 and an empty property with the same id.
                    error = new CaptureError(-15, "Property not supported");
                    replyDeviceProperty = Property.create(property.id);
            }
            propertyCallback.onComplete(error, replyDeviceProperty);
        } catch (Exception e) {
            Log.e(TAG, "SocketCam: setSocketCamStatus : unknown status", e);
            e.printStackTrace();
            propertyCallback.onComplete(new CaptureError(-33, e.getMessage()), property);
        }
    }

    /**
     * Like setProperty, this gives no callback when not connected. For unsupported ids, the
     * request property itself is returned with error -15.
     */
    public void getProperty(final Property property, final PropertyCallback propertyCallback) {
        if (!isConnected()) {
            return;
        }

        Log.d(TAG, "SocketCam: getProperty : property = " + property.id);

        Property replyDeviceProperty = property;
        CaptureError error = null;
        switch (property.id) {
            case -2147352569:
                byte socketCamStatus = getSocketCamStatus();
                // The value comes from shared preferences and defaults to 4 when nothing has been
                // stored.
                replyDeviceProperty = Property.create(-2147352569, Byte.valueOf(socketCamStatus));
                break;
            default:
                error = new CaptureError(-15, "Property not supported");
        }
        propertyCallback.onComplete(error, replyDeviceProperty);
    }

    @Override
    public void onConnected(int handle) {
        Log.d(TAG, "SocketCam: onConnected");
        mHandle = handle;
        // Pushing the counter past mMaxRetries stops retryRpcConnection from retrying if a -32500
        // failure arrives later.
        mConnectionAttempts = mMaxRetries + 1;
        updateConnectionState(ConnectionState.CONNECTED);
        updateConnectionState(ConnectionState.READY);
        // openDevice runs last because it returns early unless the state reports connected.
        openDevice();
    }

    @Override
    public void onNotification(Notification notification) {
        Log.d(TAG, "SocketCam: onNotification");
    }

    @Override
    public void onGetPropertyRequest(JSONObject jsonObject) {
        Log.d(TAG, "SocketCam: onGetPropertyRequest");

        try {
            int handle = jsonObject.getInt("handle");
            final Property property = Property.valueOf(jsonObject.getJSONObject("property"));
            SocketCamDevice socketCamDevice = mSocketCamDeviceList.get(handle);
            Log.d(TAG, "onComplete : handle = "+handle+" socketCamDevice : "+socketCamDevice);
            if(socketCamDevice != null) {
                socketCamDevice.getProperty(property);
            } else {
                getProperty(property, new PropertyCallback() {
                    @Override
                    public void onComplete(CaptureError error, Property replyProperty) {
                        Log.d(TAG, "onComplete : error : "+error);
                        if(error == null) {
                            onGetPropertyResponse(handle, replyProperty);
                        } else {
                            // The CaptureError is converted into the PropertyError form that the
                            // failed-response RPC call takes.
                            onGetPropertyFailedResponse(handle, replyProperty, Convert.toPropertyError(error));
                        }
                    }
                });
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onSetPropertyRequest(JSONObject jsonObject) {
        Log.d(TAG, "SocketCam: onPropertyRequest");
        try {
            final int handle = jsonObject.getInt("handle");
            final Property property = Property.valueOf(jsonObject.getJSONObject("property"));
            SocketCamDevice socketCamDevice = mSocketCamDeviceList.get(handle);
            if(socketCamDevice != null) {
                socketCamDevice.setProperty(property);
            } else {
                setProperty(property, new PropertyCallback() {
                    @Override
                    public void onComplete(CaptureError error, Property replyProperty) {
                        if(error == null) {
                            onSetPropertyResponse(handle, replyProperty);
                        } else {
                            onSetPropertyFailedResponse(handle, replyProperty, Convert.toPropertyError(error));
                        }
                    }
                });
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onError(RpcError error) {
        // RPC errors are wrapped as CaptureError and forwarded without changing the connection
        // state.
        mReverseClientListener.onError(new CaptureError(error));
    }

    @Override
    public void onDisconnected() {
        Log.d(TAG, "SocketCam: onDisconnected");
        updateConnectionState(ConnectionState.DISCONNECTED, mReasonForDisconnection);
        // Cleared after reporting so that a later disconnect starts without a stale reason.
        mReasonForDisconnection = null;
    }

    @Override
    public void onConnectionFailure(RpcError error) {
        Log.d(TAG, "SocketCam: onConnectionFailure");
        if (error.getCode() == -32500) {
            if (retryRpcConnection()) {
                return;
            }
        }
        mReasonForDisconnection = new CaptureError(error);
        disconnect();
    }

    private void establishRpcConnection() {
        Log.d(TAG, "SocketCam: establishRpcConnection");
        mConnectionAttempts++;
        // The configuration's app key is passed on each attempt, including retries.
        mRpcClient.connect(mConfiguration.getAppKey());
    }

    /**
     * Backoff is linear: the delay is attempts × 100 ms, so after the second attempt fails the
     * wait is 200 ms. The sleep blocks the thread that delivered the failure. An interrupt returns
     * false, which the caller treats the same as an exhausted budget.
     */
    private boolean retryRpcConnection() {
        try {
            if (mConnectionAttempts <= mMaxRetries) {
                int delay = mConnectionAttempts * 100;
                Log.d(TAG, "SocketCam: Retrying connection after " + delay + " millisecond delay");
                Thread.sleep(delay);
                establishRpcConnection();
                return true;
            } else {
                Log.d(TAG, "SocketCam: Not retrying connection");
                if (mConnectionAttempts >= mMaxRetries) {
                    Log.d(TAG, "SocketCam: Still unable to connect after " + mMaxRetries + " retries");
                }
            }
        } catch (InterruptedException e) {
            // don't do anything
        }
        return false;
    }

    /**
     * All three overloads end in the ConnectionState overload, which stores the new state and
     * notifies the listener.
     */
    private void updateConnectionState(int newState) {
        ConnectionState connectionState = mConnectionState.transitionTo(newState);
        updateConnectionState(connectionState);
    }

    private void updateConnectionState(int newState, CaptureError error) {
        Log.d(TAG, "SocketCam: updateConnectionState : error = "+error);
        ConnectionState connectionState;
        // A null error falls back to the plain transition, so onDisconnected can pass a cleared
        // reason safely.
        if (error != null) {
            connectionState = mConnectionState.transitionTo(newState, error);
        } else {
            connectionState = mConnectionState.transitionTo(newState);
        }
        updateConnectionState(connectionState);
    }

    private void updateConnectionState(final ConnectionState connectionState) {
        Log.d(TAG, "SocketCam: notifyConnectionStateListener : connectionState = " + connectionState.intValue());
        mConnectionState = connectionState;
        mReverseClientListener.onConnectionStateChange(connectionState);
    }

    private boolean isConnected() {
        return mConnectionState.isConnected();
    }

    /**
     * 4 is returned when no status has been stored.
     */
    private byte getSocketCamStatus() {
        final byte DEFAULT_SOCKET_CAM_STATUS = 4;
        CaptureSharedPreferences sharedPreferences = new CaptureSharedPreferences(mContextWeakRef.get());
        byte socketCamStatus = sharedPreferences.get(CaptureSharedPreferences.KEY_SOCKET_CAM_STATUS, DEFAULT_SOCKET_CAM_STATUS);
        Log.d(TAG, "SocketCam: getSocketCamStatus : socketCamStatus = "+socketCamStatus);
        return socketCamStatus;
    }

    private CaptureError updateSocketCam (Byte socketCamStatus) {
        Log.d(TAG, "SocketCam: updateSocketCam : status = "+socketCamStatus);
        CaptureError error = null;
        // Values outside 1–4 are rejected with error -18, and nothing is stored.
        if ((socketCamStatus < 1) ||
                (socketCamStatus > 4)) {
            error = new CaptureError(-18, "Invalid parameter. SocketCamStatus should be from 1 to 4");
        } else {
            // Status 2 is handled the same way as status 4
            if(socketCamStatus == 2) {
                // Status 2 is stored and acted on as 4, so a later read returns 4.
                socketCamStatus = (byte) 4;
            }
            CaptureSharedPreferences sharedPreferences = new CaptureSharedPreferences(mContextWeakRef.get());
            // The fallback -1 lies outside the valid range, so the first valid status is always
            // written. Later writes happen only when the value changes: with 3 stored, setting 3
            // again does nothing, while setting 1 stores it and closes devices.
            byte DEFAULT_SOCKET_CAM_STATUS = -1;
            if (sharedPreferences.get(CaptureSharedPreferences.KEY_SOCKET_CAM_STATUS, DEFAULT_SOCKET_CAM_STATUS) != socketCamStatus) {
                // The value is stored before the switch because openDevice reads the stored status
                // and returns unless it is 3.
                sharedPreferences.set(CaptureSharedPreferences.KEY_SOCKET_CAM_STATUS, socketCamStatus.byteValue());
                switch(socketCamStatus) {
                    case 1:
                        closeDevice();
                        break;
                    case 3:
                        openDevice();
                        break;
                    case 2:
                    case 4:
                        closeDevice();
                        break;
                    default:
                        error = new CaptureError(-15, "Property not supported");
                }
            }
        }
        return error;
    }

    /**
     * Opens a device only when connected and the stored status is 3. Each call uses a fresh random
     * GUID. The map entry appears only when the response arrives with a result, and an error
     * response is only logged.
     */
    public void openDevice() {

        if (!isConnected()) {
            return;
        }

        byte socketCamStatus = getSocketCamStatus();
        if(socketCamStatus != 3)
            return;

        final String guid = UUID.randomUUID().toString();
        mRpcClient.openDevice(guid, new RpcRequest.Callback() {
            @Override
            public void onResponse(RpcResponse rpcResponse) {
                JSONObject jsonObject = rpcResponse.getResult();
                if (jsonObject != null) {
                    Log.d(TAG, "SocketCam:  open device is successful");
                    try {
                        int handle = jsonObject.getInt("handle");
                        // The device type and name are fixed here, not taken from the response.
                        int type = 5;
                        String name = "SocketCam C820";
                        Device device = new Device(type, guid, name);
                        SocketCamDevice socketCamDevice = new SocketCamDevice(handle, device, ReverseClient.this);
                        mSocketCamDeviceList.put(handle, socketCamDevice);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else {
                    RpcError error = rpcResponse.getError();
                    if (error != null) {
                        Log.e(TAG, "SocketCam: error opening  device : error " + error.getCode());
                    }
                }
            }
        });
    }

    /**
     * Sends one close request per open device. Each entry is removed in its own response callback,
     * not during the loop.
     */
    private void closeDevice() {
        if(mSocketCamDeviceList != null && !mSocketCamDeviceList.isEmpty()) {
            for(SocketCamDevice device: mSocketCamDeviceList.values()) {
                mRpcClient.closeDevice(device.getHandle(), new RpcRequest.Callback() {
                    @Override
                    public void onResponse(RpcResponse rpcResponse) {
                        Log.d(TAG, "SocketCam: closeDevice : done");
                        mSocketCamDeviceList.remove(device.getHandle());
                    }
                });

            }
        }
    }

    public int getClientHandle() {
        return mClientHandle;
    }

    @Override
    public void triggerViewFinder(int deviceHandle, boolean isContinuousMode){
        // Forwarded unchanged to the listener.
        mReverseClientListener.triggerViewFinder(deviceHandle, isContinuousMode);
    }

    /**
     * Wraps the barcode bytes and symbology in a DECODED_DATA event. The cast holds because the
     * constructor always builds a SocketCamRpcClient. The response is ignored.
     */
    public void sendData(int handle, byte[] barcode, int symbology) {
        Log.d(TAG, "SocketCam: sendData : handle = " +handle);
        Event event = Event.create(Event.DECODED_DATA, DecodedData.create(symbology, barcode));
        Log.d(TAG, "SocketCam: sendData : Event = " +event.toJsonObject());
        SocketCamRpcClient socketCamRpcClient = (SocketCamRpcClient) mRpcClient;
        socketCamRpcClient.sendData(handle, event, new RpcRequest.Callback() {
            @Override
            public void onResponse(RpcResponse rpcResponse) {
            }
        });
    }

    public void sendDataCanceled(int handle) {
        Log.d(TAG, "SocketCam: sendData : handle = " +handle);
        // The same event type is used, but the DecodedData is built from the single value -91L
        // with no barcode bytes.
        Event event = Event.create(Event.DECODED_DATA, DecodedData.create(-91L));
        Log.d(TAG, "SocketCam: sendData : troyEvent = " +event.toJsonObject());
        SocketCamRpcClient socketCamRpcClient = (SocketCamRpcClient) mRpcClient;
        socketCamRpcClient.sendData(handle, event, new RpcRequest.Callback() {
            @Override
            public void onResponse(RpcResponse rpcResponse) {
            }
        });
    }


    @Override
    public boolean setDataSourceStatus(int dataSource, int status, int deviceHandle) {
        return mReverseClientListener.setDataSourceStatus(dataSource, status, deviceHandle);
    }

    @Override
    public int getDataSourceStatus(int dataSource, int deviceHandle) {
        return mReverseClientListener.getDataSourceStatus(dataSource, deviceHandle);
    }

    @Override
    public long getBatteryLevel() {
        return mReverseClientListener.getBatteryLevel();
    }

    @Override
    public void onSetPropertyResponse(int handle, Property replyProperty) {
        // Only the reply property's id is sent back, without its value. The get path below sends
        // the full reply property.
        Property deviceProperty = Property.create(replyProperty.id);
        mRpcClient.setDeviceProperty(handle, deviceProperty, new RpcRequest.Callback() {
            @Override
            public void onResponse(RpcResponse rpcResponse) {

            }
        });
    }


    @Override
    public void onGetPropertyResponse(int handle, Property replyProperty) {
        Log.d(TAG, "onGetPropertyResponse : handle = "+handle+" mRpcClient = "+mRpcClient);
        mRpcClient.getDeviceProperty(handle, replyProperty, new RpcRequest.Callback() {
            @Override
            public void onResponse(RpcResponse rpcResponse) {

            }
        });
    }

    @Override
    public void onSetPropertyFailedResponse(int handle, Property replyProperty, PropertyError error) {
        // The error is sent with the reply property so the remote side receives a failed set
        // result for this handle.
        mRpcClient.setDeviceProperty(handle, replyProperty, error, new RpcRequest.Callback() {
            @Override
            public void onResponse(RpcResponse rpcResponse) {

            }
        });
    }

    @Override
    public void onGetPropertyFailedResponse(int handle, Property replyProperty, PropertyError error) {
        // This is the failure counterpart of onGetPropertyResponse, with the same RPC call plus
        // the PropertyError.
        mRpcClient.getDeviceProperty(handle, replyProperty, error, new RpcRequest.Callback() {
            @Override
            public void onResponse(RpcResponse rpcResponse) {

            }
        });
    }

    /**
     * Returns null for a handle with no open device.
     */
    public SocketCamDevice getSocketCamDevice(int handle) {
        return mSocketCamDeviceList.get(handle);
    }


}
