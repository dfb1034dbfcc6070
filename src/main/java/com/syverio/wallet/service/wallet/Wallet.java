/*
 * Holds one wallet as public fields, the same set WalletsResponse.WalletInfo carries, but with
 * depositAddresses typed as DepositAddress instead of the nested response type.
 */
package com.syverio.wallet.service.wallet;

public class Wallet {
    public long currency;
    public String tokenAddress;
    public String currencySymbol;
    public long walletId;
    public String address;
    public String chainName;
    public String caip2ChainId;
    public String name;
    public long parentWalletId;
    public int type;
    public boolean isPrivate;
    public long mapToPublicCurrency;
    public String mapToPublicTokenAddress;
    public String mapToPublicName;
    public String walletCode;
    public DepositAddress[] depositAddresses;
    public boolean isPrivateDisabled;
    public long chainId;
}
