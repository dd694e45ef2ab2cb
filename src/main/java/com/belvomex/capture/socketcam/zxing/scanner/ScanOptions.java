/*
 * Builder for the scanner app's SCAN intent; only the desired formats can be set, and
 * createScanIntent turns them into an extra.
 */
package com.belvomex.capture.socketcam.zxing.scanner;

import android.content.Context;
import android.content.Intent;

import java.util.Collection;

/**
 * Options of a scan by the barcode scanner app, sent as its SCAN intent.
 */
public class ScanOptions {
    public static final String SCAN_ACTION = "com.google.zxing.client.android.SCAN";
    private Collection<String> mDesiredBarcodeFormats;

    /** Names of com.google.zxing.BarcodeFormat values; none set means every format. */
    public ScanOptions setDesiredBarcodeFormats(Collection<String> formats) {
        // Stores the collection itself, so changes made to it later show up in the next intent
        // created.
        mDesiredBarcodeFormats = formats;
        return this;
    }

    public Intent createScanIntent(Context context) {
        Intent intent = new Intent(SCAN_ACTION);
        if (mDesiredBarcodeFormats != null) {
            // The formats are joined with commas, so [QR_CODE, EAN_13] becomes "QR_CODE,EAN_13";
            // when no collection is set, the extra is left out.
            intent.putExtra("SCAN_FORMATS", String.join(",", mDesiredBarcodeFormats));
        }
        return intent;
    }
}
