/*
 * Receives the outcome of a setProperty request, on the success path and the error path alike.
 */
package com.belvomex.capture.client.callbacks;

import com.belvomex.capture.CaptureError;
import com.belvomex.capture.Property;

public interface PropertyCallback {
    /** error is null on success; property is the property answered. */
    void onComplete(CaptureError error, Property property);
}
