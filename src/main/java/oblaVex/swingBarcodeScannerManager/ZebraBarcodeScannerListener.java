/*
 * Data can arrive from any scan, while softScanCanceled only follows a soft scan that the manager
 * started.
 */
package oblaVex.swingBarcodeScannerManager;

/**
 * Told by the ZebraBarcodeScannerManager of the data scanned and of a soft scan that ended without
 * data.
 */
public interface ZebraBarcodeScannerListener {

    void barcodeDidScan(String data);

    void softScanCanceled();
}
