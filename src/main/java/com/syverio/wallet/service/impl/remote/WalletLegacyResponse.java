/*
 * Flat wallet fields, a subset of WalletsResponse.WalletInfo without chain or deposit data.
 */
package com.syverio.wallet.service.impl.remote;

public class WalletLegacyResponse {
    public long currency;
    public String tokenAddress;
    public String currencySymbol;
    public long walletId;
    public String address;
    public String name;
    public long parentWalletId;
}
