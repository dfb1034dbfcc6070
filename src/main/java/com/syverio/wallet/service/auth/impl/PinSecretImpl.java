/*
 * Holds an encrypted PIN string and a retained flag. retain() marks the secret for one more use;
 * setPin and wipe both clear that flag, and wipe also replaces the value with an empty string.
 */
package com.syverio.wallet.service.auth.impl;

import com.syverio.wallet.service.auth.PinSecret;

public class PinSecretImpl implements PinSecret {
    private String pin;
    private boolean retained = false;

    PinSecretImpl(String pin) {
        this.pin = pin;
    }

    @Override
    public synchronized void retain() {
        this.retained = true;
    }

    String getPin() {
        return pin;
    }

    boolean isRetained() {
        return retained;
    }

    void setPin(String pin) {
        this.pin = pin;
        this.retained = false;
    }

    void wipe() {
        this.pin = "";
        this.retained = false;
    }
}
