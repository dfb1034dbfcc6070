/*
 * A PIN as sent to the backend: only sealed and encrypted forms, next to OTP, action-token and
 * signature fields.
 */
package com.syverio.wallet.service.impl.model;

public class PinPayload {
    public String sealedPin;
    public String sealedKey;
    public String encryptedPinToken;
    public String otpCode;
    public String actionToken;
    public String signature;
}
