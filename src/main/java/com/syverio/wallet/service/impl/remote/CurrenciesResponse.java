/*
 * The list from GET v1/currencies, one Item per currency and token address. Each Item carries
 * display and plain symbols and names, int decimals, a token version and standard, chain
 * identifiers, and mapToPublic name, type and token address fields beside isPrivate.
 */
package com.syverio.wallet.service.impl.remote;

public class CurrenciesResponse {
    public Item[] currencies;

    public static class Item {
        public long currency;
        public String tokenAddress;
        public String displaySymbol;
        public String symbol;
        public String displayName;
        public String name;
        public int decimals;
        public int tokenVersion;
        public boolean isPrivate;
        public String mapToPublicName;
        public String tokenStandard;
        public long chainId;
        public String caip2ChainId;
        public String chainName;
        public long mapToPublicType;
        public String mapToPublicTokenAddress;
    }
}
