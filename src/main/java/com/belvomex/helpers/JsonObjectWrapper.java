/*
 * Adapts an existing org.json object to the JsonObject interface without converting it.
 */
package com.belvomex.helpers;

import com.belvomex.json.JsonObject;

import org.json.JSONObject;

/**
 * Wraps an org.json object as a JsonObject.
 */
public class JsonObjectWrapper implements JsonObject {
    private final JSONObject mJsonObject;

    public JsonObjectWrapper(JSONObject jsonObject) {
        mJsonObject = jsonObject;
    }

    @Override
    public JSONObject toJsonObject() {
        // Returns the wrapped object itself, so changes the caller makes to it also show in the
        // wrapper.
        return mJsonObject;
    }
}
