/*
 * Describes one currency or token as public mutable fields, all set by one fourteen-argument
 * constructor that copies each argument to the field of the same name. Several arguments in a row
 * share a type, such as the Strings and longs, so swapping two of them at a call site compiles
 * without error.
 */
package com.syverio.wallet.service.wallet;

public class Currency {
    public long currency;
    public String tokenAddress;
    public String symbol;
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

    /**
     * No argument is checked; null strings and any decimals value, negative included, are stored
     * as given.
     */
    public Currency(long currency, String tokenAddress, String symbol, String name, int decimals,
                    int tokenVersion, boolean isPrivate, String mapToPublicName,
                    String tokenStandard, long chainId, String caip2ChainId, String chainName,
                    long mapToPublicType, String mapToPublicTokenAddress) {
        this.currency = currency;
        this.tokenAddress = tokenAddress;
        this.symbol = symbol;
        this.name = name;
        this.decimals = decimals;
        this.tokenVersion = tokenVersion;
        this.isPrivate = isPrivate;
        this.mapToPublicName = mapToPublicName;
        this.tokenStandard = tokenStandard;
        this.chainId = chainId;
        this.caip2ChainId = caip2ChainId;
        this.chainName = chainName;
        this.mapToPublicType = mapToPublicType;
        this.mapToPublicTokenAddress = mapToPublicTokenAddress;
    }
}
