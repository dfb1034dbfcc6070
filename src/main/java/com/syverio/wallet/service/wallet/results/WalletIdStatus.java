/*
 * Pairs a wallet id with an integer status, both as public fields.
 */
package com.syverio.wallet.service.wallet.results;

public class WalletIdStatus {
    public long walletId;
    public int status;
}
