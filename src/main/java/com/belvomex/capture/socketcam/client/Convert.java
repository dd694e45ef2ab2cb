/*
 * Translates between Capture data sources (through the SktScanDataSource enum) and ZXing
 * BarcodeFormat values, and wraps a CaptureError as a PropertyError. The two switch tables pair
 * the same fifteen enum constants in both directions. Anything outside the tables gives null, or
 * the not-specified id, which CaptureExtension uses to reject or default data-source requests.
 */
package com.belvomex.capture.socketcam.client;

import android.util.Log;

import com.google.zxing.BarcodeFormat;
import com.belvomex.capture.CaptureError;
import com.belvomex.capture.troy.PropertyError;

public class Convert {

    /**
     * Shares CaptureExtension's log tag, so conversion messages appear with the extension's logs.
     */
    public static final String TAG = CaptureExtension.TAG;

    /**
     * Returns null, after a debug log, for any data source not in the table, such as
     * kSktCaptureNotSpecified; callers must check for null, as setDataSourceStatus and
     * getDataSourceStatus do.
     */
    public static BarcodeFormat toBarcodeFormat(int dataSource) {
        BarcodeFormat barcodeFormat = null;
        SktScanDataSource dataSourceEnum = SktScanDataSource.valueOf(dataSource);

        switch (dataSourceEnum) {
            case kSktCaptureSymbologyAztec:
                barcodeFormat = BarcodeFormat.AZTEC;
                break;
            case kSktCaptureSymbologyCodabar:
                barcodeFormat = BarcodeFormat.CODABAR;
                break;
            case kSktCaptureSymbologyCode39:
                barcodeFormat = BarcodeFormat.CODE_39;
                break;
            case kSktCaptureSymbologyCode93:
                barcodeFormat = BarcodeFormat.CODE_93;
                break;
            case kSktCaptureSymbologyCode128:
                barcodeFormat = BarcodeFormat.CODE_128;
                break;
            case kSktCaptureSymbologyDataMatrix:
                barcodeFormat = BarcodeFormat.DATA_MATRIX;
                break;
            case kSktCaptureSymbologyEan8:
                barcodeFormat = BarcodeFormat.EAN_8;
                break;
            case kSktCaptureSymbologyEan13:
                barcodeFormat = BarcodeFormat.EAN_13;
                break;
            case kSktCaptureSymbologyGs1DatabarExpanded:
                barcodeFormat = BarcodeFormat.RSS_EXPANDED;
                break;
            case kSktCaptureSymbologyInterleaved2of5:
                barcodeFormat = BarcodeFormat.ITF;
                break;
            case kSktCaptureSymbologyMaxicode:
                barcodeFormat = BarcodeFormat.MAXICODE;
                break;
            case kSktCaptureSymbologyPdf417:
                barcodeFormat = BarcodeFormat.PDF_417;
                break;
            case kSktCaptureSymbologyQRCode:
                barcodeFormat = BarcodeFormat.QR_CODE;
                break;
            case kSktCaptureSymbologyUpcA:
                barcodeFormat = BarcodeFormat.UPC_A;
                break;
            // UPC_E comes from kSktCaptureSymbologyUpcE0, the same constant toDataSourceId returns
            // for UPC_E.
            case kSktCaptureSymbologyUpcE0:
                barcodeFormat = BarcodeFormat.UPC_E;
                break;
            default:
                Log.d(TAG, "Unexpected dataSourceId : " + dataSource);
                break;
        }
        return barcodeFormat;
    }

    /**
     * Copies the code and message unchanged into a new PropertyError.
     */
    public static PropertyError toPropertyError(CaptureError error) {
        return new PropertyError.Builder()
                .setErrorCode(error.getCode())
                .setErrorMessage(error.getMessage())
                .build();
    }

    /**
     * Takes a BarcodeFormat constant name; BarcodeFormat.valueOf throws IllegalArgumentException
     * for any other string. Formats with no counterpart here return the not-specified id set
     * first.
     */
    public static int toDataSourceId(String dataSourceName) {
        // This default stays whenever the switch below doesn't overwrite it.
        int dataSourceId = SktScanDataSource.kSktCaptureNotSpecified.getDataSourceId();
        BarcodeFormat barcodeFormat = BarcodeFormat.valueOf(dataSourceName);

        switch (barcodeFormat) {
            case AZTEC:
                dataSourceId = SktScanDataSource.kSktCaptureSymbologyAztec.getDataSourceId();
                break;
            case CODABAR:
                dataSourceId = SktScanDataSource.kSktCaptureSymbologyCodabar.getDataSourceId();
                break;
            case CODE_39:
                dataSourceId = SktScanDataSource.kSktCaptureSymbologyCode39.getDataSourceId();
                break;
            case CODE_93:
                dataSourceId = SktScanDataSource.kSktCaptureSymbologyCode93.getDataSourceId();
                break;
            case CODE_128:
                dataSourceId = SktScanDataSource.kSktCaptureSymbologyCode128.getDataSourceId();
                break;
            case DATA_MATRIX:
                dataSourceId = SktScanDataSource.kSktCaptureSymbologyDataMatrix.getDataSourceId();
                break;
            case EAN_8:
                dataSourceId = SktScanDataSource.kSktCaptureSymbologyEan8.getDataSourceId();
                break;
            case EAN_13:
                dataSourceId = SktScanDataSource.kSktCaptureSymbologyEan13.getDataSourceId();
                break;
            case ITF:
                dataSourceId = SktScanDataSource.kSktCaptureSymbologyInterleaved2of5.getDataSourceId();
                break;
            case MAXICODE:
                dataSourceId = SktScanDataSource.kSktCaptureSymbologyMaxicode.getDataSourceId();
                break;
            case PDF_417:
                dataSourceId = SktScanDataSource.kSktCaptureSymbologyPdf417.getDataSourceId();
                break;
            case QR_CODE:
                dataSourceId = SktScanDataSource.kSktCaptureSymbologyQRCode.getDataSourceId();
                break;
            case RSS_EXPANDED:
                dataSourceId = SktScanDataSource.kSktCaptureSymbologyGs1DatabarExpanded.getDataSourceId();
                break;
            case UPC_A:
                dataSourceId = SktScanDataSource.kSktCaptureSymbologyUpcA.getDataSourceId();
                break;
            // These two have no entry in this table, so both keep the not-specified id, and
            // getSupportedBarcodeFormats looks both of them up under that same key.
            case RSS_14:
            case UPC_EAN_EXTENSION:
                break;
            case UPC_E:
                dataSourceId = SktScanDataSource.kSktCaptureSymbologyUpcE0.getDataSourceId();
                break;
            // Reached only by BarcodeFormat constants not named above, which also return the
            // not-specified id.
            default:
                Log.d(TAG, "Unexpected dataSourceName : " + dataSourceName);
                break;
        }
        return dataSourceId;
    }
}
