/*
 * Drives one view finder session. onCreate reads the device handle and the mode from the intent
 * and launches a scan, each result is passed to ViewFinderResult, and onScanResult then either
 * launches the next scan or finishes. The scan options are rebuilt on every scan from the formats
 * that the extension reports for the handle.
 */
package com.belvomex.capture.socketcam.view;

import android.os.Bundle;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;

import com.google.zxing.BarcodeFormat;
import com.belvomex.capture.socketcam.client.CaptureExtension;
import com.belvomex.capture.socketcam.client.ViewFinderResult;
import com.belvomex.capture.socketcam.zxing.scanner.ScanContract;
import com.belvomex.capture.socketcam.zxing.scanner.ScanIntentResult;
import com.belvomex.capture.socketcam.zxing.scanner.ScanOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * View finder of a SocketCam device (started by CaptureExtension.triggerViewFinder). It scans the
 * formats the device has enabled through the barcode scanner app and hands each result to the
 * extension. In continuous mode it scans again after each read, until a scan is canceled.
 */
public class SocketCamCaptureActivity extends ComponentActivity {
    /**
     * Registered while the activity is being constructed, because AndroidX requires registration
     * before the activity is started; the launcher delivers every result to onScanResult.
     */
    private final ActivityResultLauncher<ScanOptions> mScanLauncher = registerForActivityResult(new ScanContract(), this::onScanResult);
    private int mDeviceHandle;
    private boolean mContinuousMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing extras give handle 0 and single-scan mode.
        mDeviceHandle = getIntent().getIntExtra("EXTRA_DEVICE_HANDLE", 0);
        mContinuousMode = getIntent().getBooleanExtra("DECODE_CONTINUOUS_MODE", false);
        // On recreation the scan launched earlier is still pending and its result comes back to
        // the re-registered launcher, so only a fresh start launches a scan.
        if (savedInstanceState == null) {
            scan();
        }
    }

    private void scan() {
        List<String> formats = new ArrayList<>();
        // The formats are fetched again on every scan, so each launch uses the list as it stands
        // at that moment.
        for (BarcodeFormat format : CaptureExtension.getInstance().getSupportedBarcodeFormats(mDeviceHandle)) {
            formats.add(format.name());
        }
        mScanLauncher.launch(new ScanOptions().setDesiredBarcodeFormats(formats));
    }

    private void onScanResult(ScanIntentResult result) {
        ViewFinderResult.handOver(mDeviceHandle, result);
        // A read in continuous mode loops back to scan; a cancel (null contents) ends the activity
        // in either mode.
        if (mContinuousMode && result.getContents() != null) {
            scan();
        } else {
            finish();
        }
    }
}
