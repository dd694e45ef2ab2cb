/*
 * An immutable request made through Builder, which may set any of id, method and params or leave
 * them null. CaptureClient builds one per call with a counter id and renders it with a formatter.
 * Callback is how a parsed answer reaches the code that sent the request.
 */
package com.belvomex.capture.jrpc;

import com.belvomex.json.JsonObject;

/**
 * A JSON-RPC 2.0 request: id, method and params.
 */
public class RpcRequest {
    /**
     * Declared as Object because JSON-RPC ids may be numbers or strings; CaptureClient passes its
     * int counter, boxed.
     */
    private final Object mId;
    private final String mMethod;
    private final JsonObject mParams;

    private RpcRequest(Object id, String method, JsonObject params) {
        mId = id;
        mMethod = method;
        mParams = params;
    }

    public Object getId() {
        return mId;
    }

    public String getMethod() {
        return mMethod;
    }

    /**
     * Null when the builder got no params, in which case BasicRpcFormatter leaves the member out.
     */
    public JsonObject getParams() {
        return mParams;
    }

    public interface Callback {
        void onResponse(RpcResponse response);
    }

    public static class Builder {
        private Object mId;
        private String mMethod;
        private JsonObject mParams;

        public Builder setId(Object id) {
            mId = id;
            return this;
        }

        public Builder setMethod(String method) {
            mMethod = method;
            return this;
        }

        public Builder setParams(JsonObject params) {
            mParams = params;
            return this;
        }

        public RpcRequest build() {
            return new RpcRequest(mId, mMethod, mParams);
        }
    }
}
