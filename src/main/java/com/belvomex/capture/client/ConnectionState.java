/*
 * Pairs one of five state ints with an optional error. Every transition builds a new object, so a
 * state handed to a listener never changes afterwards.
 */
package com.belvomex.capture.client;

import com.belvomex.capture.CaptureError;

/**
 * The state of a connection to the Capture service, with the error that caused it if any. It is
 * immutable: transitionTo returns the new state.
 */
public class ConnectionState {
    /**
     * Order matters: isConnected tests mState >= CONNECTED, so only 3 and 4 count as connected,
     * and a state added above READY would count too.
     */
    public static final int DISCONNECTED = 0;
    public static final int DISCONNECTING = 1;
    public static final int CONNECTING = 2;
    public static final int CONNECTED = 3;
    public static final int READY = 4;

    private final int mState;
    private final CaptureError mError;

    public ConnectionState() {
        this(DISCONNECTED, null);
    }

    private ConnectionState(int state, CaptureError error) {
        mState = state;
        mError = error;
    }

    /**
     * The one-argument form drops any earlier error.
     */
    public ConnectionState transitionTo(int state) {
        return new ConnectionState(state, null);
    }

    /**
     * The error stays only on the state it is given to; the next transition without an error
     * clears it.
     */
    public ConnectionState transitionTo(int state, CaptureError error) {
        return new ConnectionState(state, error);
    }

    public int intValue() {
        return mState;
    }

    /** Connected and ready both count as connected. */
    public boolean isConnected() {
        return mState >= CONNECTED;
    }

    public boolean isDisconnected() {
        // DISCONNECTING does not count, so reconnect waits until closing has finished.
        return mState == DISCONNECTED;
    }

    public boolean hasError() {
        return mError != null;
    }

    public CaptureError getError() {
        return mError;
    }
}
