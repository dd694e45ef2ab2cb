package com.belvomex.capture.troy;

/**
 * Whether an extension serves the clients of its own application or every client of the service.
 */
public enum ExtensionScope {
    LOCAL,
    GLOBAL
}
