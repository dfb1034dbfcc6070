/*
 * Opaque handle given out by the pad. retain is its only operation, and it permits one further
 * read by an SDK call.
 */
package com.syverio.wallet.service.auth;

/**
 * A PIN entered on a PinCodeInputView. The PIN itself stays inside the SDK; a secret is read once
 * by the call it is passed to, unless retain() is called before each further use.
 */
public interface PinSecret {

    void retain();
}
