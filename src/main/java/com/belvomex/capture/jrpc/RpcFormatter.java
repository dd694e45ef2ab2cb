/*
 * Lets the client's wire format be exchanged; BasicRpcFormatter renders JSON-RPC 2.0.
 */
package com.belvomex.capture.jrpc;

/**
 * Writes requests to and reads responses from the wire format of the Capture service.
 */
public interface RpcFormatter {
    /** Returns null when the text is not a response. */
    RpcResponse parseRpcResponse(String text);

    String renderRpcRequest(RpcRequest request);
}
