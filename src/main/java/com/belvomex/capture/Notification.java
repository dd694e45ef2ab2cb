package com.belvomex.capture;

/**
 * A notification that the Capture service may send to a reverse client besides its requests.
 */
public class Notification {
}
