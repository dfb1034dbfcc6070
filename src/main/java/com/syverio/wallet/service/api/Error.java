/*
 * Base of the SDK's checked errors. Subclasses such as ApiErrorImpl supply the numeric code, and
 * the message goes to Exception.
 */
package com.syverio.wallet.service.api;

/**
 * An error reported by the SDK or the wallet backend. The code is the backend's error code, or a
 * negative SDK code (for example -2 when not signed in).
 */
public abstract class Error extends Exception {

    protected Error(String message) {
        super(message);
    }

    public abstract int getCode();
}
