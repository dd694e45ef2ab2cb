/*
 * Runs a JSON-RPC client session opened with the troyopenreverseclient method. It polls for
 * incoming work, answers property requests and pushes data events, all over one RpcTransport.
 * connect sends the open request, and handleResponse then stores the returned handle, subscribes
 * this object to the transport and reports onConnected to the TroyRpcClientListener. Incoming
 * notifications are parsed here and the property requests are passed to that listener. Replies and
 * events go back out through the device property methods and sendData. Every outgoing request
 * takes its id from one shared counter, and disconnect or a close error clears the handle,
 * unsubscribes and reports onDisconnected.
 */
package com.belvomex.capture.socketcam.rpc;

import android.util.Log;

import com.belvomex.capture.AppKey;
import com.belvomex.capture.Event;
import com.belvomex.capture.Property;
import com.belvomex.capture.jrpc.BasicRpcFormatter;
import com.belvomex.capture.jrpc.RpcError;
import com.belvomex.capture.jrpc.RpcFormatter;
import com.belvomex.capture.jrpc.RpcRequest;
import com.belvomex.capture.jrpc.RpcResponse;
import com.belvomex.capture.rpc.RpcClient;
import com.belvomex.capture.rpc.RpcPollingRequestGenerator;
import com.belvomex.capture.rpc.RpcTransport;
import com.belvomex.capture.rpc.TroyRpcClientListener;
import com.belvomex.capture.rpc.http.HttpRpcTransport;
import com.belvomex.capture.troy.ExtensionScope;
import com.belvomex.capture.troy.PropertyError;
import com.belvomex.helpers.JsonObjectWrapper;
import com.belvomex.json.JsonObject;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements all three roles itself, so a single instance is handed to the transport both as the
 * notification listener and as the source of polling requests.
 */
public class SocketCamRpcClient implements
        RpcClient,
        RpcTransport.Listener,
        RpcPollingRequestGenerator {

    public static final String TAG = SocketCamRpcClient.class.getSimpleName();
    /**
     * Session handle taken from the open reply. 0 means not connected, which is what isConnected
     * tests and what onTransportClosed restores.
     */
    private int mClientHandle;
    private final RpcFormatter mRpcFormatter;
    private final RpcTransport mRpcTransport;
    private final TroyRpcClientListener mTroyListener;
    /**
     * Id of the most recent open request; handleResponse compares each reply's id against it.
     */
    private int REQID_TROY_OPEN;
    /**
     * Id of the most recent close request, set back to 0 if the close params cannot be built.
     */
    private int REQID_TROY_CLOSE;
    private int REQID_TROY_WAIT;
    /**
     * Shared id counter advanced only by getNextRequestId; starting at 1 means the first id handed
     * out is 3.
     */
    private int mRequestCounter;
    /**
     * Sent to the server as capturehandle in the open request params.
     */
    private int mCaptureClientHandle;
    private ExtensionScope mExtensionScope;

//=========================================================
// Constructors
//=========================================================

    private SocketCamRpcClient(RpcFormatter formatter,
                               RpcTransport transport,
                               TroyRpcClientListener listener,
                               int captureClientHandleId,
                               ExtensionScope extensionScope) {
        mRpcFormatter = formatter;
        mRpcTransport = transport;
        mTroyListener = listener;
        mCaptureClientHandle = captureClientHandleId;
        mExtensionScope = extensionScope;
        mRequestCounter = 1;
    }

    @Override
    public void transportConnectionFailure() {

    }

    @Override
    public void transportReceivedNotification(String notification) {
        Log.d(TAG,"SocketCam: transportReceivedNotification : notification = " + notification);

        // Notifications that cannot be parsed are dropped without telling the listener.
        RpcResponse response = mRpcFormatter.parseRpcResponse(notification);
        if (response == null) return;

        RpcError error = response.getError();
        JSONObject result = response.getResult();
        if (error != null) {
            // error code 1 is ignored
            if (error.getCode() == 1) {
                return;
            } else {
                // Code -11 also ends the session: the handle is cleared and the transport
                // unsubscribed before the error is forwarded, so the listener gets onDisconnected
                // ahead of onError.
                if (error.getCode() == -11) {
                    onTransportClosed();
                }
                Log.e(TAG,"SocketCam: \u2757\ufe0f ERR: " + error.getCode());
                mTroyListener.onError(error);
                return;
            }
        }
        // A notification carries its call inside result as a method name plus params; if either
        // key is missing, a JSONException is thrown and only logged.
        if (result != null) {
            try {
                String method = result.getString("method");
                JSONObject params = result.getJSONObject("params");

                // Only the get and set property requests reach the listener; any other method name
                // is logged and ignored.
                switch (method) {
                    case "troygetpropertyrequest":
                        mTroyListener.onGetPropertyRequest(params);
                        break;

                    case "troysetpropertyrequest":
                        mTroyListener.onSetPropertyRequest(params);
                        break;

                    default:
                        Log.d(TAG,"SocketCam: Unkown method");
                }
            } catch (JSONException exp) {
                handleJsonError(exp);
            }
        }
    }

//=========================================================
// public methods
//=========================================================

    @Override
    public void connect(AppKey appKey) {
        Log.d(TAG,"SocketCam: Connect reverse client");
        // The key is checked before any id is consumed or request sent, so an incomplete key
        // throws to the caller and leaves the client state untouched.
        if (appKey.isIncomplete()) {
            Log.e(TAG,"SocketCam: Invalid app key");
            throw new IllegalArgumentException("Missing appkey");
        }

        // Stored so that handleResponse can confirm a reply belongs to this open request.
        REQID_TROY_OPEN = getNextRequestId();
        String
                req =
                mRpcFormatter.renderRpcRequest(new RpcRequest.Builder().setMethod("troyopenreverseclient").setId(REQID_TROY_OPEN).setParams(getConnectionParam(appKey)).build());

        mRpcTransport.send(req, new RpcTransport.Callback() {
            @Override
            public void onResponse(String response) {
                handleResponse(response);
            }

            @Override
            public void onError() {
                // A transport failure is reported as a connection failure with code -32500, the
                // same code used when a reply cannot be parsed.
                handleConnectionFailure(new RpcError(-32500));
            }
        });
    }

    @Override
    public boolean isConnected() {
        // True from the open reply that stores a non-zero handle until onTransportClosed. A reply
        // without a handle key gives optInt's default of 0 and leaves this false.
        return mClientHandle != 0;
    }

    @Override
    public void disconnect() {
        Log.d(TAG,"SocketCam: disconnect");
        String req = null;
        // Only a live session gets a close request; otherwise the local teardown runs at once, so
        // the listener still receives onDisconnected.
        if (isConnected()) {
            try {
                REQID_TROY_CLOSE = getNextRequestId();
                req = mRpcFormatter.renderRpcRequest(new RpcRequest.Builder().setMethod("close").setId(REQID_TROY_CLOSE).setParams(new JsonObjectWrapper(new JSONObject("{\"handle\":" + mClientHandle + "}"))).build());
            } catch (JSONException exp) {
                handleJsonError(exp);
                REQID_TROY_CLOSE = 0;
            }

            // Success and failure both tear down locally, so the session ends even if the server
            // never confirms the close.
            mRpcTransport.send(req, new RpcTransport.Callback() {
                @Override
                public void onResponse(final String response) {
                    onTransportClosed();
                }

                @Override
                public void onError() {
                    onTransportClosed();
                }
            });

        } else {
            onTransportClosed();
        }
    }

    @Override
    public void getProperty(Property property, RpcRequest.Callback rpcCallback) {
        Log.d(TAG,
                "SocketCam: getProperty() : handle = " + mClientHandle + " property = " + property + " callback = " + rpcCallback);
        // Sends the session handle, not a device handle, as handle; the reply reaches rpcCallback
        // through wrap.
        String req = createPropertyRequest("getproperty", getNextRequestId(), mClientHandle, property);
        mRpcTransport.send(req, wrap(rpcCallback));
    }

    @Override
    public void setProperty(Property property, RpcRequest.Callback rpcCallback) {
        Log.d(TAG,
                "SocketCam: setProperty() : handle = " + mClientHandle + " property = " + property + " callback = " + rpcCallback);
        String req = createPropertyRequest("setproperty", getNextRequestId(), mClientHandle, property);
        mRpcTransport.send(req, wrap(rpcCallback));
    }

    /**
     * Sends the session handle together with the guid and fixed type and name values; the reply
     * reaches rpcCallback through wrap.
     */
    @Override
    public void openDevice(String guid, final RpcRequest.Callback rpcCallback) {
        Log.d(TAG,"SocketCam: openDevice");
        Integer reqId = getNextRequestId();
        JSONObject params = new JSONObject();
        try {
            params.put("handle", mClientHandle);
            params.put("guid", guid);
            params.put("type", 5);
            params.put("name", "SocketCam C820");
        } catch (JSONException exp) {
            handleJsonError(exp);
        }
        String
                req =
                mRpcFormatter.renderRpcRequest(new RpcRequest.Builder().setId(reqId).setMethod("troyopendevice").setParams(new JsonObjectWrapper(params)).build());
        mRpcTransport.send(req, wrap(rpcCallback));
    }

    /**
     * Unlike openDevice, this sends the caller's device handle, under troyclose rather than the
     * close method used by disconnect.
     */
    @Override
    public void closeDevice(int deviceHandle, final RpcRequest.Callback rpcCallback) {
        Log.d(TAG,"SocketCam: closeDevice : handle :" + deviceHandle);
        JSONObject params = new JSONObject();
        try {
            params.put("handle", deviceHandle);
        } catch (JSONException exp) {
            handleJsonError(exp);
        }
        String
                req =
                mRpcFormatter.renderRpcRequest(new RpcRequest.Builder().setId(getNextRequestId()).setMethod("troyclose").setParams(new JsonObjectWrapper(params)).build());
        mRpcTransport.send(req, wrap(rpcCallback));
    }

    /**
     * Replies with the property and no error entry. The transport outcome is only logged and the
     * callback is not called.
     */
    @Override
    public void getDeviceProperty(int deviceHandle,
                                  Property property,
                                  RpcRequest.Callback callback) {
        Log.d(TAG,"SocketCam: getDeviceProperty");
        sendGetOrSetPropertyResponse(
                "troygetpropertyresponse",
                deviceHandle,
                property,
                null,
                callback);
    }

    @Override
    public void setDeviceProperty(int deviceHandle,
                                  Property property,
                                  RpcRequest.Callback callback) {
        Log.d(TAG,"SocketCam: setDeviceProperty");
        sendGetOrSetPropertyResponse(
                "troysetpropertyresponse",
                deviceHandle,
                property,
                null,
                callback);
    }

    /**
     * Wraps the event with the device handle as a troynotifyevent request; as with the property
     * responses, the outcome is only logged.
     */
    public void sendData(int deviceHandle,
                                  Event troyEvent,
                                  RpcRequest.Callback callback) {
        Log.d(TAG,"SocketCam: sendData : troyEvent " +troyEvent);
        String req = createTroyDataEvent(deviceHandle, troyEvent);
        Log.d(TAG,"SocketCam: sendData : req " +req);
        mRpcTransport.send(req, troySendDataResponse(callback));
    }

    /**
     * Shared by all four device property methods. A null troyError omits the error key; otherwise
     * the error object sits beside the property in params.
     */
    private void sendGetOrSetPropertyResponse(String methodName,
                                              int deviceHandle,
                                              Property property,
                                              PropertyError troyError,
                                              RpcRequest.Callback callback) {
        Log.d(TAG,"SocketCam: sendGetOrSetPropertyResponse : method = " + methodName);
        String req = createTroyPropertyRequest(
                methodName,
                getNextRequestId(),
                deviceHandle,
                property,
                troyError);
        mRpcTransport.send(req, troyGetSetResponse(callback));
    }

    /**
     * Same reply as the three-argument overload, but it embeds troyError so the request can be
     * answered with an error.
     */
    @Override
    public void getDeviceProperty(int deviceHandle,
                                  Property property,
                                  PropertyError troyError,
                                  RpcRequest.Callback callback) {
        Log.d(TAG,"SocketCam: getDeviceProperty return not_supported_error");
        sendGetOrSetPropertyResponse(
                "troygetpropertyresponse",
                deviceHandle,
                property,
                troyError,
                callback);
    }

    @Override
    public void setDeviceProperty(int deviceHandle,
                                  Property property,
                                  PropertyError troyError,
                                  RpcRequest.Callback callback) {
        Log.d(TAG,"SocketCam: setDeviceProperty return not_supported_error");
        sendGetOrSetPropertyResponse(
                "troysetpropertyresponse",
                deviceHandle,
                property,
                troyError,
                callback);
    }

//=========================================================
// Internal methods (private/protected)
//=========================================================

    private String createTroyPropertyRequest(String method,
                                             int msgId,
                                             int deviceHandle,
                                             Property property,
                                             PropertyError troyError) {
        // On a JSONException the error is logged, and the request is still rendered with whatever
        // params were added before the failure.
        JSONObject params = new JSONObject();
        try {
            params.put("handle", deviceHandle);
            params.put("property", property.toJsonObject());

            if (troyError != null) {
                params.put("error", troyError.toJsonObject());
            }

        } catch (JSONException exp) {
            handleJsonError(exp);
        }

        return mRpcFormatter.renderRpcRequest(new RpcRequest.Builder().setId(msgId).setMethod(
                method).setParams(new JsonObjectWrapper(params)).build());

    }

    private String createTroyDataEvent(int deviceHandle, Event troyEvent) {
        Log.d(TAG,"SocketCam: createTroyDataEvent");
        JSONObject params = new JSONObject();
        try {
            params.put("handle", deviceHandle);
            params.put("event", troyEvent.toJsonObject());
        } catch (JSONException exp) {
            handleJsonError(exp);
        }
        // Takes its own id here, so each event consumes one step of the shared counter.
        return mRpcFormatter.renderRpcRequest(new RpcRequest.Builder().setId(
                getNextRequestId()).setMethod("troynotifyevent").setParams(
                new JsonObjectWrapper(params)).build());
    }

    /**
     * Yields odd ids 3, 5, ..., 999 and then wraps. From 999 the counter becomes 1001, which
     * exceeds 999 and is reset, so the next id is 1 and then 3 again. Ids therefore repeat every
     * 500 calls.
     */
    private int getNextRequestId() {
        mRequestCounter = mRequestCounter + 2;
        if (mRequestCounter > 999) mRequestCounter = 1;
        return mRequestCounter;
    }

    /**
     * Single route by which open failures and transport failures reach the listener's
     * onConnectionFailure.
     */
    private void handleConnectionFailure(RpcError error) {
        Log.d(TAG,"SocketCam: handleConnectionFailure : error code : " +error.getCode() + " message : "+error.getMessage());
        mTroyListener.onConnectionFailure(error);
    }

    private void handleJsonError(JSONException e) {
        Log.e(TAG,"SocketCam: JSONException", e);
    }

    /**
     * Used through the transport subscription. Each poll embeds the current session handle and
     * takes a fresh id, and the method returns null if the params cannot be built.
     */
    @Override
    public String getPollingRequest() {
        try {
            return mRpcFormatter.renderRpcRequest(new RpcRequest.Builder().setId(
                    getNextRequestId()).setMethod("troywaitforrequest").setParams(
                    new JsonObjectWrapper(
                            new JSONObject("{\"handle\":" + mClientHandle + "}"))).build());

        } catch (JSONException exp) {
            handleJsonError(exp);
            return null;
        }
    }

    /**
     * Only the reply to the open request is acted on; any other id falls through without effect.
     */
    private void handleResponse(String response) {
        Log.d(TAG,"SocketCam: handleResponse : "+response);
        // A null reply is dropped silently, whereas a reply that cannot be parsed becomes a
        // connection failure with -32500.
        if (response == null) return;
        RpcResponse resp = mRpcFormatter.parseRpcResponse(response);
        if (resp == null) {
            handleConnectionFailure(new RpcError(-32500));
            return;
        }

        // Relies on the parsed id being an Integer, because it is cast before being compared with
        // the stored open id.
        if (REQID_TROY_OPEN == ((Integer) resp.getId()).intValue()) {
            JSONObject result = resp.getResult();
            Log.d(TAG,"SocketCam: open troy response : result " +result);
            if (result != null) {
                // Stored before subscribing, because the polling requests built by
                // getPollingRequest read this field.
                mClientHandle = result.optInt("handle");
                Log.d(TAG,"SocketCam: wrap : set up troy wait");
                mRpcTransport.subscribe(this, this);
                Log.d(TAG,"SocketCam: call listener");
                mTroyListener.onConnected(mClientHandle);
            } else {
                RpcError err = resp.getError();
                Log.e(TAG,
                        "SocketCam: Unable to open Capture client. Caused by error code = " + err.getCode() +
                                " message = " + err.getMessage());
                // Code -93 is not passed to the listener: it is thrown as IllegalArgumentException
                // carrying the server message, out of the transport callback.
                if (err.getCode() == -93) {
                    Log.e(TAG,"SocketCam: App key does not match the one from portal");
                    throw new IllegalArgumentException(err.getMessage());
                }

                handleConnectionFailure(err);
            }
        }
    }

    /**
     * The handle is cleared first, so isConnected already returns false when the listener's
     * onDisconnected runs.
     */
    private void onTransportClosed() {
        Log.d(TAG,"SocketCam: onTransportClosed");
        mClientHandle = 0;
        mRpcTransport.unsubscribe();
        mTroyListener.onDisconnected();
    }

    /**
     * Starts from the app key's own JSON and adds the capture handle, scope and property id list.
     * Any exception is logged, and the params built so far are still returned.
     */
    private JsonObject getConnectionParam(AppKey appKey) {
        Log.d(TAG,"SocketCam: getConnectionParam");
        JSONObject params = appKey.toJsonObject();
        try {
            params.put("capturehandle", mCaptureClientHandle);
            params.put("scope", mExtensionScope);
            params.put("propertyIDs", new JSONArray(getPropertyIDList()));
        } catch (JSONException exp) {
            handleJsonError(exp);
        } catch (Exception exp) {
            Log.e(TAG,"SocketCam: Exception creating connection param", exp);
        }

        Log.d(TAG,"SocketCam: params : " +params );
        return new JsonObjectWrapper(params);
    }

    /**
     * Raw list holding the single property id sent as propertyIDs in the open request.
     */
    private ArrayList getPropertyIDList() {
        ArrayList propertyIDs = new ArrayList();
        propertyIDs.add(Integer.valueOf(-2147352569));
        return propertyIDs;
    }

    /**
     * Adapts a transport callback to RpcRequest.Callback so the caller always receives onResponse.
     * A reply that cannot be parsed, or a transport failure, arrives as a response holding error
     * -32500.
     */
    private RpcTransport.Callback wrap(final RpcRequest.Callback rpcCallback) {
        return new RpcTransport.Callback() {
            @Override
            public void onResponse(final String response) {
                RpcResponse resp = mRpcFormatter.parseRpcResponse(response);
                if (resp == null) {
                    onError();
                    return;
                }
                Log.d(TAG,"SocketCam: wrap : onResponse : "+resp.toJsonString());
                rpcCallback.onResponse(resp);
            }

            @Override
            public void onError() {
                RpcError e = new RpcError(-32500);
                rpcCallback.onResponse(new RpcResponse.Builder().setError(e).build());
            }
        };
    }

    /**
     * rpcCallback is never invoked here; both outcomes are only logged.
     */
    private RpcTransport.Callback troyGetSetResponse(final RpcRequest.Callback rpcCallback) {
        return new RpcTransport.Callback() {
            @Override
            public void onResponse(final String response) {
                Log.d(TAG,"SocketCam: troyGetSetResponse success");
            }

            @Override
            public void onError() {
                Log.e(TAG,"SocketCam: troyGetSetResponse error");
            }
        };
    }

    private RpcTransport.Callback troySendDataResponse(final RpcRequest.Callback rpcCallback) {
        return new RpcTransport.Callback() {
            @Override
            public void onResponse(final String response) {
                Log.d(TAG,"SocketCam: send data success");
            }

            @Override
            public void onError() {
                Log.e(TAG,"SocketCam: send data error");
            }
        };
    }

    /**
     * Same shape as createTroyPropertyRequest but without an error key; a JSONException here is
     * swallowed without logging.
     */
    private String createPropertyRequest(String method,
                                         int msgId,
                                         int deviceHandle,
                                         Property property) {
        JSONObject params = new JSONObject();
        try {
            params.put("handle", deviceHandle);
            params.put("property", property.toJsonObject());
        } catch (JSONException ignore) {
        }
        return mRpcFormatter.renderRpcRequest(new RpcRequest.Builder().setId(msgId).setMethod(
                method).setParams(new JsonObjectWrapper(params)).build());
    }

//=========================================================
// Builder
//=========================================================

    public static class Builder {

        private RpcFormatter mFormatter;
        /**
         * Typed as HttpRpcTransport, so only that transport can be supplied through the builder.
         */
        private HttpRpcTransport mTransport;
        private TroyRpcClientListener mListener;
        private int mCaptureClientHandle;
        private ExtensionScope mExtensionScope;

        public Builder setTransport(HttpRpcTransport transport) {
            mTransport = transport;
            return this;
        }

        public Builder setFormatter(RpcFormatter formatter) {
            mFormatter = formatter;
            return this;
        }

        public Builder setListener(TroyRpcClientListener listener) {
            mListener = listener;
            return this;
        }

        public Builder setCaptureClientHandle(int captureClientHandleId) {
            mCaptureClientHandle = captureClientHandleId;
            return this;
        }

        public Builder setExtensionScope(ExtensionScope extensionScope) {
            mExtensionScope = extensionScope;
            return this;
        }

        /**
         * A missing formatter or transport falls back to a default. If unset, the listener and
         * extension scope stay null and the capture handle stays 0.
         */
        public SocketCamRpcClient build() {
            if (mFormatter == null) {
                mFormatter = new BasicRpcFormatter();
            }

            if (mTransport == null) {
                mTransport = new HttpRpcTransport.Builder().build();
            }

            return new SocketCamRpcClient(mFormatter, mTransport, mListener,
                    mCaptureClientHandle, mExtensionScope);
        }
    }
}
