/*
 * Returns the signed message as one string.
 */
package com.syverio.wallet.service.impl.remote;

public class SignMessageResponse {
    public String signedMessage;
}
