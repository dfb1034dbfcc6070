/*
 * Plain data holder with one public String field, signedTx, and no logic.
 */
package com.syverio.wallet.service.impl.remote;

public class WalletConnectSignedTxResponse {
    public String signedTx;
}
