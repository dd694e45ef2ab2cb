/*
 * Dispatches property get and set requests for one device handle to a SocketCamListener, which
 * both serves each request and receives the reply. Every call ends in exactly one response
 * callback, success or failure. Every unsupported or rejected request fails with the same
 * not-supported error.
 */
package com.belvomex.capture.troy;

import com.belvomex.capture.Property;
import com.belvomex.capture.types.Device;

/**
 * A SocketCam device opened on the Capture service. It answers the property requests that the
 * service routes to its handle: the trigger (1 starts the view finder, 2 starts it in continuous
 * mode), the status of a data source, and the battery level.
 */
public class SocketCamDevice {
    public static final int PROPERTY_TRIGGER = 0x40000001;
    public static final int PROPERTY_DATA_SOURCE = 0x40000002;
    public static final int PROPERTY_BATTERY_LEVEL = 0x40000003;
    public static final byte TRIGGER_START = 1;
    public static final byte TRIGGER_CONTINUOUS_START = 2;

    /**
     * Tags every callback, so the listener can tell devices apart.
     */
    private final int mHandle;
    private final Device mDevice;
    private final SocketCamListener mListener;

    public SocketCamDevice(int handle, Device device, SocketCamListener listener) {
        mHandle = handle;
        mDevice = device;
        mListener = listener;
    }

    public int getHandle() {
        return mHandle;
    }

    public String getDeviceName() {
        return mDevice.name;
    }

    public void getProperty(Property property) {
        if (property.id == PROPERTY_BATTERY_LEVEL) {
            // The battery level is returned as an unsigned long property under the same id.
            mListener.onGetPropertyResponse(mHandle, Property.createUlong(property.id, mListener.getBatteryLevel()));
        } else if (property.id == PROPERTY_DATA_SOURCE && property.dataSource != null) {
            // Only the data source id of the request is used; the reply carries that id with the
            // status the listener gives, whatever status the request held.
            int status = mListener.getDataSourceStatus(property.dataSource.id, mHandle);
            mListener.onGetPropertyResponse(mHandle, Property.create(property.id, new Property.DataSource(property.dataSource.id, status)));
        } else {
            mListener.onGetPropertyFailedResponse(mHandle, property, notSupported());
        }
    }

    public void setProperty(Property property) {
        // byte_ is boxed, so the null check must come first: comparing a null byte_ with
        // TRIGGER_START would throw on unboxing. Any other trigger value, such as 0 or 3, falls to
        // the failure branch.
        if (property.id == PROPERTY_TRIGGER && property.byte_ != null
                && (property.byte_ == TRIGGER_START || property.byte_ == TRIGGER_CONTINUOUS_START)) {
            // The view finder is started before the success reply is sent; byte 2 selects
            // continuous mode and byte 1 a single scan.
            mListener.triggerViewFinder(mHandle, property.byte_ == TRIGGER_CONTINUOUS_START);
            mListener.onSetPropertyResponse(mHandle, property);
        } else if (property.id == PROPERTY_DATA_SOURCE && property.dataSource != null
                && mListener.setDataSourceStatus(property.dataSource.id, property.dataSource.status, mHandle)) {
            // Reached only when setDataSourceStatus returned true. A false return falls to the
            // else branch and is reported as not supported, even though the listener was already
            // called.
            mListener.onSetPropertyResponse(mHandle, property);
        } else {
            mListener.onSetPropertyFailedResponse(mHandle, property, notSupported());
        }
    }

    private static PropertyError notSupported() {
        // Builds a new error object for each failure; the code -15 and its message are the same
        // for every rejected request.
        return new PropertyError.Builder().setErrorCode(-15).setErrorMessage("Property not supported").build();
    }

    /**
     * Implemented by the owner of the device; the first four methods serve requests and the last
     * four carry the replies back.
     */
    public interface SocketCamListener {
        void triggerViewFinder(int deviceHandle, boolean isContinuousMode);

        boolean setDataSourceStatus(int dataSource, int status, int deviceHandle);

        int getDataSourceStatus(int dataSource, int deviceHandle);

        long getBatteryLevel();

        void onGetPropertyResponse(int handle, Property property);

        void onGetPropertyFailedResponse(int handle, Property property, PropertyError error);

        void onSetPropertyResponse(int handle, Property property);

        void onSetPropertyFailedResponse(int handle, Property property, PropertyError error);
    }
}
