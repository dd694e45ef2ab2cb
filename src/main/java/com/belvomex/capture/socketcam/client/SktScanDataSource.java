/*
 * Maps each symbology that a SocketCam device can decode to a fixed integer id and back. The ids
 * run from 0 to 15 in declaration order, and 0 stands for no symbology.
 */
package com.belvomex.capture.socketcam.client;

/**
 * The data sources (symbologies) a SocketCam device decodes, with their ids.
 */
public enum SktScanDataSource {
    kSktCaptureNotSpecified(0),
    kSktCaptureSymbologyAztec(1),
    kSktCaptureSymbologyCodabar(2),
    kSktCaptureSymbologyCode39(3),
    kSktCaptureSymbologyCode93(4),
    kSktCaptureSymbologyCode128(5),
    kSktCaptureSymbologyDataMatrix(6),
    kSktCaptureSymbologyEan8(7),
    kSktCaptureSymbologyEan13(8),
    kSktCaptureSymbologyGs1DatabarExpanded(9),
    kSktCaptureSymbologyInterleaved2of5(10),
    kSktCaptureSymbologyMaxicode(11),
    kSktCaptureSymbologyPdf417(12),
    kSktCaptureSymbologyQRCode(13),
    kSktCaptureSymbologyUpcA(14),
    kSktCaptureSymbologyUpcE0(15);

    /**
     * Integer id of this constant; every constant has a different id, so valueOf(int) finds at
     * most one match.
     */
    private final int mDataSourceId;

    SktScanDataSource(int dataSourceId) {
        mDataSourceId = dataSourceId;
    }

    public int getDataSourceId() {
        return mDataSourceId;
    }

    /** The data source of an id; an unknown id is kSktCaptureNotSpecified. */
    public static SktScanDataSource valueOf(int dataSourceId) {
        for (SktScanDataSource dataSource : values()) {
            if (dataSource.mDataSourceId == dataSourceId) {
                return dataSource;
            }
        }
        return kSktCaptureNotSpecified;
    }
}
