/*
 * Wraps a device state int; CaptureClient uses READY on arrival and GONE on removal.
 */
package com.belvomex.capture.client;

public class DeviceState {
    public static final int GONE = 0;
    public static final int READY = 8;

    private final int mState;

    public DeviceState(int state) {
        mState = state;
    }

    public int intValue() {
        return mState;
    }
}
