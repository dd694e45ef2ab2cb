/*
 * Carries a client and the state it has just entered. Because it is posted sticky, a subscriber
 * that registers later still receives the latest one.
 */
package com.belvomex.capture.android.events;

import com.belvomex.capture.client.CaptureClient;
import com.belvomex.capture.client.ConnectionState;

/**
 * Posted (sticky) on the EventBus at each change of a client's connection state.
 */
public class ConnectionStateEvent {
    private final CaptureClient mClient;
    private final ConnectionState mState;

    public ConnectionStateEvent(CaptureClient client, ConnectionState state) {
        mClient = client;
        mState = state;
    }

    public CaptureClient getClient() {
        return mClient;
    }

    public ConnectionState getState() {
        return mState;
    }
}
