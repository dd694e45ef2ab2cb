/*
 * Immutable error value, built through its Builder and written to JSON as a code and a message. A
 * Builder with nothing set yields code 0 and a null message.
 */
package com.belvomex.capture.troy;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The error a reverse client answers a property request with: {"code":..,"message":..}.
 */
public class PropertyError {
    private final int mCode;
    private final String mMessage;

    private PropertyError(int code, String message) {
        mCode = code;
        mMessage = message;
    }

    public JSONObject toJsonObject() throws JSONException {
        // org.json's put removes the key for a null value, so an error without a message is
        // written as only {"code":..}.
        return new JSONObject().put("code", mCode).put("message", mMessage);
    }

    public static class Builder {
        private int mCode;
        private String mMessage;

        public Builder setErrorCode(int code) {
            mCode = code;
            return this;
        }

        public Builder setErrorMessage(String message) {
            mMessage = message;
            return this;
        }

        public PropertyError build() {
            return new PropertyError(mCode, mMessage);
        }
    }
}
