/*
 * Declares the calls of a client that connects with an application key, opens and closes devices
 * and gets and sets properties. Each answer arrives at an RpcRequest.Callback. The device calls
 * take a device handle, while getProperty and setProperty take none. The overloads taking a
 * PropertyError add one to the same call.
 */
package com.belvomex.capture.rpc;

import com.belvomex.capture.AppKey;
import com.belvomex.capture.Property;
import com.belvomex.capture.jrpc.RpcRequest;
import com.belvomex.capture.troy.PropertyError;

/**
 * A client of the Capture service that can open devices and answer property requests for them.
 */
public interface RpcClient {
    void connect(AppKey appKey);

    void disconnect();

    boolean isConnected();

    void getProperty(Property property, RpcRequest.Callback callback);

    void setProperty(Property property, RpcRequest.Callback callback);

    void openDevice(String guid, RpcRequest.Callback callback);

    void closeDevice(int deviceHandle, RpcRequest.Callback callback);

    void getDeviceProperty(int deviceHandle, Property property, RpcRequest.Callback callback);

    void getDeviceProperty(int deviceHandle, Property property, PropertyError error, RpcRequest.Callback callback);

    void setDeviceProperty(int deviceHandle, Property property, RpcRequest.Callback callback);

    void setDeviceProperty(int deviceHandle, Property property, PropertyError error, RpcRequest.Callback callback);
}
