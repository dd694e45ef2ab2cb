/*
 * Represents a device by the handle and guid from its arrival event. It sends property changes
 * through the owning CaptureClient with that handle. Its constructor is package-private, so only
 * code in this package creates one.
 */
package com.belvomex.capture.client;

import com.belvomex.capture.Property;
import com.belvomex.capture.client.callbacks.PropertyCallback;

/**
 * A device that a CaptureClient sees on the Capture service.
 */
public class DeviceClient {
    private final CaptureClient mClient;
    private final int mHandle;
    private final String mGuid;

    DeviceClient(CaptureClient client, int handle, String guid) {
        mClient = client;
        mHandle = handle;
        mGuid = guid;
    }

    public String getDeviceGuid() {
        return mGuid;
    }

    public void setProperty(Property property, PropertyCallback callback) {
        mClient.setProperty(mHandle, property, callback);
    }
}
