/*
 * Keeps connection events apart from scan outcomes; each scan ends either in barcodeDidScan with
 * its text or in barcodeCanceled.
 */
package oblaVex.swingBarcodeScannerManager;

/**
 * Told by the barcode scanner manager of its scanner's connection, of each scan and of a scan
 * cancelled.
 */
public interface SwingBarcodeScannerManagerListener {

    void deviceDidConnect();

    void deviceDidDisconnect();

    void barcodeDidScan(String barcode);

    void barcodeCanceled();
}
