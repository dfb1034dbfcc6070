/*
 * Returns the int walletLimit read by GET v1/wallets/limit.
 */
package com.syverio.wallet.service.impl.model;

public class WalletLimitResponse {
    public int walletLimit;
}
