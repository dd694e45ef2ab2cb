/*
 * Callback contract between a ReverseClient and its owner. Two methods report connection changes
 * and errors, and the other four answer requests from SocketCam devices.
 */
package com.belvomex.capture.socketcam.client;

import com.belvomex.capture.CaptureError;
import com.belvomex.capture.client.ConnectionState;

/**
 * Receives the connection changes and errors of a ReverseClient, and serves what its SocketCam
 * devices are asked for.
 */
public interface ReverseClientListener {
    void onConnectionStateChange(ConnectionState connectionState);

    void onError(CaptureError error);

    /**
     * These four methods have the same signatures as the first four of
     * SocketCamDevice.SocketCamListener, so one implementation can serve both.
     */
    void triggerViewFinder(int deviceHandle, boolean isContinuousMode);

    boolean setDataSourceStatus(int dataSource, int status, int deviceHandle);

    int getDataSourceStatus(int dataSource, int deviceHandle);

    long getBatteryLevel();
}
