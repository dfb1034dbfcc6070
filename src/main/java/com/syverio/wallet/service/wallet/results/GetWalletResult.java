/*
 * Plain holder that wraps one Wallet as a call's result.
 */
package com.syverio.wallet.service.wallet.results;

import com.syverio.wallet.service.wallet.Wallet;

public class GetWalletResult {
    public Wallet wallet;
}
