/*
 * Plain holder for the single signed transaction string a call returns.
 */
package com.syverio.wallet.service.wallet.results;

public class GetWalletConnectSignedTxResult {
    public String signedTx;
}
