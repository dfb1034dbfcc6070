/*
 * Result of sending a signed transaction: a state string and a txid.
 */
package com.syverio.wallet.service.impl.remote;

public class SendSignedTxResponse {
    public String state;
    public String txid;
}
