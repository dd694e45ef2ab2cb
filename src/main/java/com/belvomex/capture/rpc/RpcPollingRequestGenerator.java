/*
 * Lets a transport ask its owner for each polling request; CaptureClient answers with a
 * waitforevent request holding its handle.
 */
package com.belvomex.capture.rpc;

public interface RpcPollingRequestGenerator {
    /** The next rendered polling request, or null when there is none to send. */
    String getPollingRequest();
}
