/*
 * Keeps only the name; the type and guid passed to the constructor are dropped.
 */
package com.belvomex.capture.types;

/**
 * A device as the Capture service knows it; only its name is read.
 */
public class Device {
    public final String name;

    public Device(int type, String guid, String name) {
        this.name = name;
    }
}
