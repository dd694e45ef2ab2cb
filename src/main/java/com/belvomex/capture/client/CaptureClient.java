/*
 * Speaks JSON-RPC to the Capture service over HTTP. connect sends openclient, stores the returned
 * handle and subscribes the transport. The transport then repeatedly asks getPollingRequest for a
 * waitforevent request and passes each answer to transportReceivedNotification, which turns events
 * into DeviceClients kept by handle and into EventBus posts. Every state change goes through
 * updateState, which records it, calls the callback, posts it and broadcasts it. closed is the
 * single teardown path, shared by disconnect, transport failure and the service forgetting the
 * client, and a zero mHandle means no client is open.
 */
package com.belvomex.capture.client;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.belvomex.capture.CaptureError;
import com.belvomex.capture.Event;
import com.belvomex.capture.Property;
import com.belvomex.capture.android.events.ConnectionStateEvent;
import com.belvomex.capture.client.callbacks.PropertyCallback;
import com.belvomex.capture.jrpc.BasicRpcFormatter;
import com.belvomex.capture.jrpc.RpcError;
import com.belvomex.capture.jrpc.RpcFormatter;
import com.belvomex.capture.jrpc.RpcRequest;
import com.belvomex.capture.jrpc.RpcResponse;
import com.belvomex.capture.rpc.RpcPollingRequestGenerator;
import com.belvomex.capture.rpc.RpcTransport;
import com.belvomex.capture.rpc.http.HttpRpcTransport;
import com.belvomex.capture.types.DecodedData;
import com.belvomex.helpers.JsonObjectWrapper;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Client of the Capture service. connect opens a client handle and then polls the service for its
 * events: device arrivals and removals are posted as sticky DeviceStateEvents, decodes as
 * DataEvents. Each state change goes to the ConnectionCallback, is posted as a sticky
 * ConnectionStateEvent and is broadcast (INTENT_CAPTURE_CONNECTION_STATE) to the CaptureExtension.
 */
public class CaptureClient implements RpcTransport.Listener, RpcPollingRequestGenerator {
    public static final String TAG = CaptureClient.class.getSimpleName();
    public static final String ACTION_CONNECTION_STATE = "com.belvomex.capture.android.INTENT_CAPTURE_CONNECTION_STATE";

    private final Context mContext;
    private final RpcFormatter mFormatter = new BasicRpcFormatter();
    /**
     * One transport per client, used by connect, disconnect, setProperty and the polling loop.
     */
    private final RpcTransport mTransport = new HttpRpcTransport.Builder().build();
    /**
     * Devices seen since the last connect, keyed by device handle; cleared by closed.
     */
    private final Map<Integer, DeviceClient> mDevices = new HashMap<>();
    private ConnectionState mState = new ConnectionState();
    private ConnectionCallback mCallback;
    /**
     * Zero means no open client. It is volatile so that a write made on one thread is seen by
     * reads on another.
     */
    private volatile int mHandle;
    /**
     * Source of request ids; it is incremented only inside the synchronized render, so the ids of
     * one client are distinct and start at 1.
     */
    private int mRequestCounter;

    public CaptureClient(Context context) {
        mContext = context;
    }

    public int getHandle() {
        return mHandle;
    }

    public void connect(ConnectionCallback callback) {
        mCallback = callback;
        // CONNECTING is announced before the openclient request goes out.
        updateState(mState.transitionTo(ConnectionState.CONNECTING));
        send("openclient", new JSONObject(), response -> {
            JSONObject result = response.getResult();
            // No result, including a transport failure that send turned into error -32500, ends in
            // DISCONNECTED carrying that error.
            if (result == null) {
                updateState(mState.transitionTo(ConnectionState.DISCONNECTED, new CaptureError(response.getError())));
                return;
            }
            // optInt reads a missing handle as 0, the value the rest of the class treats as no
            // client.
            mHandle = result.optInt("handle");
            updateState(mState.transitionTo(ConnectionState.CONNECTED));
            // Polling starts only after the handle is stored, because getPollingRequest puts
            // mHandle into each waitforevent request.
            mTransport.subscribe(this, this);
            // CONNECTED and READY are announced back to back; READY means polling has been
            // started.
            updateState(mState.transitionTo(ConnectionState.READY));
        });
    }

    /** Connects again with the last callback, when the connection is lost. */
    public void reconnect() {
        // Does nothing while a connection is open, connecting or closing, or before a first
        // connect has stored a callback.
        if (mState.isDisconnected() && mCallback != null) {
            connect(mCallback);
        }
    }

    public void disconnect() {
        // With no open client there is nothing to close, and the state is left as it is.
        if (mHandle == 0) {
            return;
        }
        updateState(mState.transitionTo(ConnectionState.DISCONNECTING));
        // Any answer, an error included, runs closed with no error, so the client is torn down
        // even when the close request fails.
        send("close", handleParams(mHandle), response -> closed(null));
    }

    /** Sets a property of the Capture service, such as the SocketCam status. */
    public void setProperty(Property property, PropertyCallback callback) {
        // Uses the client's own handle, so properties set here address the service rather than a
        // device.
        setProperty(mHandle, property, callback);
    }

    void setProperty(int handle, Property property, PropertyCallback callback) {
        JSONObject params = handleParams(handle);
        try {
            params.put("property", property.toJsonObject());
        } catch (JSONException e) {
            Log.e(TAG, "setProperty", e);
        }
        send("setproperty", params, response -> {
            JSONObject result = response.getResult();
            try {
                // On success the callback gets a null error and the property as the service
                // answered it, parsed by Property.valueOf.
                if (result != null) {
                    callback.onComplete(null, Property.valueOf(result.getJSONObject("property")));
                    return;
                }
            } catch (JSONException e) {
                Log.e(TAG, "setProperty: bad answer " + result, e);
            }
            // Otherwise the callback gets the service's error, or code -32500 "Bad answer" when
            // there was a result that could not be read, together with the property that was sent.
            callback.onComplete(response.getError() != null ? new CaptureError(response.getError())
                    : new CaptureError(-32500, "Bad answer"), property);
        });
    }

    @Override
    public String getPollingRequest() {
        // Rendered anew on every poll, so each waitforevent carries a fresh id and the current
        // handle.
        return render("waitforevent", handleParams(mHandle));
    }

    @Override
    public void transportConnectionFailure() {
        // Closes with an error, so the callback and the EventBus post tell why the connection
        // ended.
        closed(new CaptureError(-32500, "The Capture service cannot be reached"));
    }

    @Override
    public void transportReceivedNotification(String notification) {
        RpcResponse response = mFormatter.parseRpcResponse(notification);
        // Answers that cannot be parsed, and answers arriving after closed has set mHandle to 0,
        // are dropped.
        if (response == null || mHandle == 0) return;
        RpcError error = response.getError();
        JSONObject event = response.getResult();
        // Error 1: nothing happened while waiting; -11: the service no longer knows this client
        if (error != null && error.getCode() == -11) {
            closed(new CaptureError(error));
        }
        if (event == null) return;
        // For device events this is the device's handle, which is the key into mDevices.
        int handle = event.optInt("handle");
        JSONObject value = event.optJSONObject("value");
        switch (event.optInt("id")) {
            case Event.DEVICE_ARRIVAL:
                DeviceClient device = new DeviceClient(this, handle, value.optString("guid"));
                // A second arrival with the same handle replaces the earlier DeviceClient in the
                // map.
                mDevices.put(handle, device);
                EventBus.getDefault().postSticky(new DeviceStateEvent(device, new DeviceState(DeviceState.READY)));
                break;
            case Event.DEVICE_REMOVAL:
                // Removal of a handle that was never seen posts nothing.
                DeviceClient gone = mDevices.remove(handle);
                if (gone != null) {
                    EventBus.getDefault().postSticky(new DeviceStateEvent(gone, new DeviceState(DeviceState.GONE)));
                }
                break;
            case Event.DECODED_DATA:
                // Decodes are posted without sticky, so only subscribers registered at that moment
                // receive them, unlike device state events.
                EventBus.getDefault().post(new DataEvent(DecodedData.valueOf(value)));
                break;
            default:
                Log.d(TAG, "Unknown event " + event);
        }
    }

    private void closed(CaptureError error) {
        // Guarded by the handle, so a second close, such as a transport failure after disconnect,
        // neither changes nor announces anything.
        if (mHandle == 0) return;
        // Zeroed first so that notifications still arriving are ignored by
        // transportReceivedNotification.
        mHandle = 0;
        mTransport.unsubscribe();
        mDevices.clear();
        updateState(mState.transitionTo(ConnectionState.DISCONNECTED, error));
    }

    private void updateState(ConnectionState state) {
        Log.d(TAG, "Connection state " + state.intValue() + (state.hasError() ? " error " + state.getError() : ""));
        // Stored before listeners are told, so a callback that calls reconnect sees the new state.
        mState = state;
        if (mCallback != null) {
            mCallback.onConnectionStateChanged(state);
        }
        EventBus.getDefault().postSticky(new ConnectionStateEvent(this, state));
        // setPackage keeps the broadcast inside this application. The extras carry the state's int
        // value and the current handle, which is 0 once the client is closed.
        mContext.sendBroadcast(new Intent(ACTION_CONNECTION_STATE).setPackage(mContext.getPackageName())
                .putExtra("EXTRA_STATUS", state.intValue()).putExtra("EXTRA_CLIENT_HANDLE", mHandle));
    }

    private void send(String method, JSONObject params, RpcRequest.Callback callback) {
        mTransport.send(render(method, params), new RpcTransport.Callback() {
            @Override
            public void onResponse(String response) {
                RpcResponse parsed = mFormatter.parseRpcResponse(response);
                // An answer that cannot be parsed is handled like a transport error.
                if (parsed == null) {
                    onError();
                    return;
                }
                callback.onResponse(parsed);
            }

            @Override
            public void onError() {
                // Transport errors reach the caller as a response with code -32500 and no result,
                // so callers handle them on the same path as service errors.
                callback.onResponse(new RpcResponse.Builder().setError(new RpcError(-32500)).build());
            }
        });
    }

    /**
     * Synchronized so that concurrent callers never get the same id; the counter is
     * pre-incremented, so the first id is 1.
     */
    private synchronized String render(String method, JSONObject params) {
        return mFormatter.renderRpcRequest(new RpcRequest.Builder().setId(++mRequestCounter).setMethod(method)
                .setParams(new JsonObjectWrapper(params)).build());
    }

    private static JSONObject handleParams(int handle) {
        try {
            // Every call here addresses a client or a device by a params object that starts with
            // only its handle.
            return new JSONObject().put("handle", handle);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
