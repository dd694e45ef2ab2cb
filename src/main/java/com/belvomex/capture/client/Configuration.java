/*
 * Holds the application key a client is opened with, set through appKey and read through
 * getAppKey.
 */
package com.belvomex.capture.client;

import android.content.Context;

import com.belvomex.capture.AppKey;

/**
 * What a client of the Capture service is opened with: its application key (the context is not needed).
 */
public class Configuration {
    private AppKey mAppKey;

    public void appKey(AppKey appKey) {
        mAppKey = appKey;
    }

    public AppKey getAppKey() {
        return mAppKey;
    }

    public void setContext(Context context) {
    }
}
