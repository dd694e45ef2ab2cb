/*
 * Holds a JSON-RPC error code and message, read by BasicRpcFormatter and written back out by
 * RpcResponse.toJsonString.
 */
package com.belvomex.capture.jrpc;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The error member of a JSON-RPC 2.0 response.
 */
public class RpcError {
    private final int mCode;
    private final String mMessage;

    public RpcError(int code) {
        // Without a message, one is made from the code, for example "RPC error -32500".
        this(code, "RPC error " + code);
    }

    public RpcError(int code, String message) {
        mCode = code;
        mMessage = message;
    }

    public int getCode() {
        return mCode;
    }

    public String getMessage() {
        return mMessage;
    }

    /**
     * Package-private, so only code in this package writes errors out.
     */
    JSONObject toJsonObject() throws JSONException {
        return new JSONObject().put("code", mCode).put("message", mMessage);
    }
}
