/*
 * Single callback that receives the push registration id once it is known.
 */
package com.elratix.swingmobileengine;

/**
 * Told the registration id that the push service gives this device.
 */
public interface QuateRixServiceListener {
    void onRegister(String registrationId);
}
