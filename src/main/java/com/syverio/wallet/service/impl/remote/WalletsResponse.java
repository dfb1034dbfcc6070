/*
 * Response shape with a wallets array of nested WalletInfo entries, each holding an array of
 * nested DepositAddressInfo entries. The nested classes repeat the fields of Wallet and
 * DepositAddress one for one, so moving data between them is a field-by-field copy.
 */
package com.syverio.wallet.service.impl.remote;

public class WalletsResponse {
    public WalletInfo[] wallets;

    /**
     * Static nested, so an instance needs no enclosing WalletsResponse.
     */
    public static class WalletInfo {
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
        public DepositAddressInfo[] depositAddresses;
        public boolean isPrivateDisabled;
        public long chainId;
    }

    public static class DepositAddressInfo {
        public long mapToPublicCurrency;
        public String mapToPublicTokenAddress;
        public long currency;
        public String tokenAddress;
        public String address;
        public String memo;
    }
}
