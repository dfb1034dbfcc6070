/*
 * Add values only at the end, because the ordinal is what is sent.
 */
package com.syverio.wallet.service.auth.results;

/**
 * The device's biometric sensor. The ordinal is the device type the backend receives, in this
 * fixed order: NONE 0, FINGER 1.
 */
public enum BiometricsType {
    NONE,
    FINGER
}
