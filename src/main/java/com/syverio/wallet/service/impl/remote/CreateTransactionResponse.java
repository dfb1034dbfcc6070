/*
 * Shared result of creating and of cancelling a WalletConnect transaction: pinToken, txno, txid,
 * signedTx, realFee.
 */
package com.syverio.wallet.service.impl.remote;

public class CreateTransactionResponse {
    public String pinToken;
    public String txno;
    public String txid;
    public String signedTx;
    public String realFee;
}
