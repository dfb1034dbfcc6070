/*
 * Carries the PIN as a single PinPayload and nothing else.
 */
package com.syverio.wallet.service.impl.model;

public class SetupPinCodeRequest {
    public PinPayload pin;
}
