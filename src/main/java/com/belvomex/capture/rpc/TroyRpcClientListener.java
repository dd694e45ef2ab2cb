/*
 * Callbacks of a reverse client. The connection ones give the handle or the error, and the request
 * ones give the raw params JSON of a get or set property request.
 */
package com.belvomex.capture.rpc;

import com.belvomex.capture.Notification;
import com.belvomex.capture.jrpc.RpcError;

import org.json.JSONObject;

/**
 * Receives what a reverse client gets from the Capture service: its connection, and the property
 * requests that the service routes to it.
 */
public interface TroyRpcClientListener {
    void onConnected(int handle);

    void onConnectionFailure(RpcError error);

    void onDisconnected();

    void onError(RpcError error);

    void onGetPropertyRequest(JSONObject params);

    void onSetPropertyRequest(JSONObject params);

    void onNotification(Notification notification);
}
