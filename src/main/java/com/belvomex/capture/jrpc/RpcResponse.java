/*
 * Holds a parsed answer made of id, result and error; CaptureClient reads result first and falls
 * back to error when it is missing. Builder makes only error responses with a null id and result,
 * which CaptureClient uses for transport failures.
 */
package com.belvomex.capture.jrpc;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A JSON-RPC 2.0 response: its id and either a result object or an error.
 */
public class RpcResponse {
    private final Object mId;
    private final JSONObject mResult;
    private final RpcError mError;

    /**
     * Package-private, so only code in this package, such as the formatter and Builder, creates
     * responses.
     */
    RpcResponse(Object id, JSONObject result, RpcError error) {
        mId = id;
        mResult = result;
        mError = error;
    }

    public Object getId() {
        return mId;
    }

    public JSONObject getResult() {
        return mResult;
    }

    public RpcError getError() {
        return mError;
    }

    public String toJsonString() {
        try {
            JSONObject json = new JSONObject().put("jsonrpc", "2.0").put("id", mId);
            // Writes error when one is set and result otherwise, never both.
            return (mError != null ? json.put("error", mError.toJsonObject()) : json.put("result", mResult)).toString();
        } catch (JSONException e) {
            // On failure returns the exception's text instead of throwing.
            return String.valueOf(e);
        }
    }

    public static class Builder {
        private RpcError mError;

        public Builder setError(RpcError error) {
            mError = error;
            return this;
        }

        public RpcResponse build() {
            // Id and result stay null, so getResult reads as a failure for the caller.
            return new RpcResponse(null, null, mError);
        }
    }
}
