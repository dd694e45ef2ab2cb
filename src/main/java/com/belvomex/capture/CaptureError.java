/*
 * Carries a numeric error code and its message to callbacks and connection states, built either
 * directly or from a JSON-RPC error.
 */
package com.belvomex.capture;

import com.belvomex.capture.jrpc.RpcError;

/**
 * An error of the Capture SDK: a code (negative) and its message.
 */
public class CaptureError {
    private final int mCode;
    private final String mMessage;

    /**
     * Takes the code and the message of the JSON-RPC error as they are.
     */
    public CaptureError(RpcError error) {
        this(error.getCode(), error.getMessage());
    }

    public CaptureError(int code, String message) {
        mCode = code;
        mMessage = message;
    }

    public int getCode() {
        return mCode;
    }

    public String getMessage() {
        return mMessage;
    }

    @Override
    public String toString() {
        // Prints the code and the message separated by a space, for example "-32500 Bad answer".
        return mCode + " " + mMessage;
    }
}
