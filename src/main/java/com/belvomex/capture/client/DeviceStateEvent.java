/*
 * Pairs a device with its new state. EventBus keeps the last one posted, so a subscriber
 * registering later gets it at once.
 */
package com.belvomex.capture.client;

/**
 * Posted (sticky) on the EventBus when a device arrives (READY) or goes (GONE).
 */
public class DeviceStateEvent {
    private final DeviceClient mDevice;
    private final DeviceState mState;

    public DeviceStateEvent(DeviceClient device, DeviceState state) {
        mDevice = device;
        mState = state;
    }

    public DeviceClient getDevice() {
        return mDevice;
    }

    public DeviceState getState() {
        return mState;
    }
}
