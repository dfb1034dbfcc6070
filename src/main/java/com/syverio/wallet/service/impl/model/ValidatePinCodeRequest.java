/*
 * Carries a PinPayload to check; ValidatePinCodeResponse reports the result.
 */
package com.syverio.wallet.service.impl.model;

public class ValidatePinCodeRequest {
    public PinPayload pin;
}
