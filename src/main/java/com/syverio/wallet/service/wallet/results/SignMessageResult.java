/*
 * Holds the signed message string that a message-signing call returns.
 */
package com.syverio.wallet.service.wallet.results;

public class SignMessageResult {
    public String signedMessage;
}
