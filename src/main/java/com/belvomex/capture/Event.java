/*
 * Pairs an event id with its decoded data and writes them out as {"id":..,"value":..}.
 * CaptureClient switches on the same id constants when it reads the events that come from the
 * service.
 */
package com.belvomex.capture;

import com.belvomex.capture.types.DecodedData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An event of a device: {"id":..,"value":..}. The service adds the device "handle" when it passes
 * events on to its clients.
 */
public class Event {
    public static final int DEVICE_ARRIVAL = 1;
    public static final int DEVICE_REMOVAL = 2;
    public static final int DECODED_DATA = 5;

    private final int mId;
    private final DecodedData mData;

    private Event(int id, DecodedData data) {
        mId = id;
        mData = data;
    }

    public static Event create(int id, DecodedData data) {
        return new Event(id, data);
    }

    public JSONObject toJsonObject() {
        try {
            // Requires non-null data, because the data's own toJsonObject is always called to
            // build the value.
            return new JSONObject().put("id", mId).put("value", mData.toJsonObject());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
