/*
 * Result with four String fields, txno, txid, signedTx and realFee, and nothing else.
 */
package com.syverio.wallet.service.wallet.results;

public class CreateTransactionResult {
    public String txno;
    public String txid;
    public String signedTx;
    public String realFee;
}
