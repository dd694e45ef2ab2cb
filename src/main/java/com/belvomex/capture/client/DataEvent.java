/*
 * Wraps one decoded result for EventBus; CaptureClient posts it without sticky, so only current
 * subscribers get it.
 */
package com.belvomex.capture.client;

import com.belvomex.capture.types.DecodedData;

/**
 * Posted on the EventBus for each decode of a device.
 */
public class DataEvent {
    private final DecodedData mData;

    public DataEvent(DecodedData data) {
        mData = data;
    }

    public DecodedData getData() {
        return mData;
    }
}
