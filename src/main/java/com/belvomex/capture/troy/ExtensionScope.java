/*
 * An enum with a single constant, so LOCAL is the only scope that code can pass.
 */
package com.belvomex.capture.troy;

/**
 * The clients an extension serves: LOCAL, those of its own application.
 */
public enum ExtensionScope {
    LOCAL
}
