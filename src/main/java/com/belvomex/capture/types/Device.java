package com.belvomex.capture.types;

/**
 * A device as the Capture service knows it: its type, guid and name.
 */
public class Device {
    public final int type;
    public final String guid;
    public final String name;

    public Device(int type, String guid, String name) {
        this.type = type;
        this.guid = guid;
        this.name = name;
    }
}
