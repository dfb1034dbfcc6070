/*
 * Result carrying only walletId, a long that defaults to 0 until assigned.
 */
package com.syverio.wallet.service.wallet.results;

public class CreateWalletResult {
    public long walletId;
}
