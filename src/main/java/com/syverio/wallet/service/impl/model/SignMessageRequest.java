/*
 * Body shared by the currency and WalletConnect sign-message endpoints; the three flags are boxed
 * Booleans, so each may stay null.
 */
package com.syverio.wallet.service.impl.model;

public class SignMessageRequest {
    public String message;
    public PinPayload pin;
    public Boolean eip155;
    public Boolean isHex;
    public Boolean legacy;
    public String confirmedActionToken;
}
