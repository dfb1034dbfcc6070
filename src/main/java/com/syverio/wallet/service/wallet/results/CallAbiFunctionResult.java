/*
 * Result with three String fields, txid, signedTx and output, none computed here.
 */
package com.syverio.wallet.service.wallet.results;

public class CallAbiFunctionResult {
    public String txid;
    public String signedTx;
    public String output;
}
