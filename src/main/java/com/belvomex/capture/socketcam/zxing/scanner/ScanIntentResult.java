/*
 * Turns an activity result from the scanner app into the text read and its format name. Every
 * failure collapses into both values being null, which callers treat as a cancel.
 */
package com.belvomex.capture.socketcam.zxing.scanner;

import android.app.Activity;
import android.content.Intent;

/**
 * The answer of the barcode scanner app: the text read (SCAN_RESULT) and its format
 * (SCAN_RESULT_FORMAT), both null when the scan was canceled.
 */
public class ScanIntentResult {
    private final String mContents;
    private final String mFormatName;

    private ScanIntentResult(String contents, String formatName) {
        mContents = contents;
        mFormatName = formatName;
    }

    public static ScanIntentResult parseActivityResult(int resultCode, Intent intent) {
        // A non-OK result code or a missing intent gives a canceled result. An OK result without a
        // SCAN_RESULT extra also ends with null contents and so is handled the same way.
        if (resultCode == Activity.RESULT_OK && intent != null) {
            return new ScanIntentResult(intent.getStringExtra("SCAN_RESULT"), intent.getStringExtra("SCAN_RESULT_FORMAT"));
        }
        return new ScanIntentResult(null, null);
    }

    public String getContents() {
        return mContents;
    }

    public String getFormatName() {
        return mFormatName;
    }
}
