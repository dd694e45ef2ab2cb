/*
 * Called by CaptureClient with each new state, before the matching EventBus post and broadcast.
 */
package com.belvomex.capture.client;

public interface ConnectionCallback {
    void onConnectionStateChanged(ConnectionState state);
}
