/*
 * Static bridge from a scan result to the CaptureExtension singleton. Null contents mean the scan
 * was canceled; otherwise the text goes on as UTF-8 bytes, with a data source id derived from the
 * reported format name.
 */
package com.belvomex.capture.socketcam.client;

import com.belvomex.capture.socketcam.zxing.scanner.ScanIntentResult;

import java.nio.charset.StandardCharsets;

/**
 * Hands the view finder's scan results (SocketCamCaptureActivity, another package) to the running
 * CaptureExtension: a read to onDataScanned, a canceled scan to onDataScanCanceled.
 */
public final class ViewFinderResult {
    /**
     * No instances; handOver is the only entry point.
     */
    private ViewFinderResult() {
    }

    public static void handOver(int deviceHandle, ScanIntentResult result) {
        CaptureExtension extension = CaptureExtension.getInstance();
        if (result.getContents() == null) {
            extension.onDataScanCanceled(deviceHandle);
        } else {
            // The text is encoded as UTF-8, so a read of "é" reaches onDataScanned as two bytes,
            // and the format name goes through Convert before it is passed on as a data source id.
            extension.onDataScanned(deviceHandle, result.getContents().getBytes(StandardCharsets.UTF_8),
                    Convert.toDataSourceId(result.getFormatName()));
        }
    }
}
