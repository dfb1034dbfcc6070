/*
 * Returns the txid of the sol-token-account transaction.
 */
package com.syverio.wallet.service.impl.remote;

public class SolTokenAccountResponse {
    public String txid;
}
