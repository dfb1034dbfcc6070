/*
 * Carries an already signed transaction string for sending.
 */
package com.syverio.wallet.service.impl.remote;

public class SignedTxRequest {
    public String signedTx;
}
