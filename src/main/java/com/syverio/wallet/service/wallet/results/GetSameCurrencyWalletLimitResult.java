/*
 * Holds walletLimit as an int, which defaults to 0 until assigned.
 */
package com.syverio.wallet.service.wallet.results;

public class GetSameCurrencyWalletLimitResult {
    public int walletLimit;
}
