/*
 * Holds the txid of the transaction that a token-account call produced.
 */
package com.syverio.wallet.service.wallet.results;

public class SetSolTokenAccountTransactionResult {
    public String txid;
}
