/*
 * Plain holder for the array of Wallet objects a call returns.
 */
package com.syverio.wallet.service.wallet.results;

import com.syverio.wallet.service.wallet.Wallet;

public class GetWalletsResult {
    public Wallet[] wallets;
}
