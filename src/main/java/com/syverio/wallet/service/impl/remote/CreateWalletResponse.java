/*
 * Returns the primitive walletId from POST v1/wallets together with a pinToken.
 */
package com.syverio.wallet.service.impl.remote;

public class CreateWalletResponse {
    public String pinToken;
    public long walletId;
}
