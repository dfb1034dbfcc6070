/*
 * Returns pinToken, txno and txid strings from the replace endpoint.
 */
package com.syverio.wallet.service.impl.remote;

public class ReplaceTransactionResponse {
    public String pinToken;
    public String txno;
    public String txid;
}
