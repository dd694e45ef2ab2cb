/*
 * Plain enum with no ids or data; code picks a scanner source by its constant.
 */
package oblaVex.swingBarcodeScannerManager;

/**
 * The scanner sources of the barcode scanner manager: the camera (QR code), the NFC reader, the
 * Capture service's scanners and the scanner app of Zebra devices.
 */
public enum SwingBarcodeScannerType {
    QRCode,
    NFC,
    BelvoMex,
    ZebraAndroid
}
