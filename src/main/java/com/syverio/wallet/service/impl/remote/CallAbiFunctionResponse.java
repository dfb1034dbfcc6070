/*
 * Returned by all three ABI endpoints: a txid, signedTx and output string.
 */
package com.syverio.wallet.service.impl.remote;

public class CallAbiFunctionResponse {
    public String txid;
    public String signedTx;
    public String output;
}
