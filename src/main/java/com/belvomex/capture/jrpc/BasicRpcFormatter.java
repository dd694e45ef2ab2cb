/*
 * Converts between RpcRequest and RpcResponse objects and JSON text using org.json. It returns
 * null instead of throwing when text cannot be parsed or rendered, and CaptureClient treats a null
 * parse as a transport error.
 */
package com.belvomex.capture.jrpc;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Renders {"jsonrpc":"2.0","id":..,"method":..,"params":..} and reads responses whose id is an
 * integer (an absent id reads as 0).
 */
public class BasicRpcFormatter implements RpcFormatter {
    public static final String TAG = BasicRpcFormatter.class.getSimpleName();

    @Override
    public RpcResponse parseRpcResponse(String text) {
        try {
            JSONObject json = new JSONObject(text);
            // A missing error gives a null error and a missing result a null result, so callers
            // check both.
            JSONObject error = json.optJSONObject("error");
            // optInt reads a missing id as 0; an error without code or message gives code 0 and an
            // empty message.
            return new RpcResponse(json.optInt("id"), json.optJSONObject("result"),
                    error == null ? null : new RpcError(error.optInt("code"), error.optString("message")));
        } catch (JSONException e) {
            Log.e(TAG, "Not a JSON-RPC response: " + text, e);
            return null;
        }
    }

    @Override
    public String renderRpcRequest(RpcRequest request) {
        try {
            JSONObject json = new JSONObject().put("jsonrpc", "2.0").put("id", request.getId())
                    .put("method", request.getMethod());
            // The params member is left out entirely when no params are set.
            if (request.getParams() != null) {
                json.put("params", request.getParams().toJsonObject());
            }
            return json.toString();
        } catch (JSONException e) {
            Log.e(TAG, "Cannot render " + request.getMethod(), e);
            return null;
        }
    }
}
