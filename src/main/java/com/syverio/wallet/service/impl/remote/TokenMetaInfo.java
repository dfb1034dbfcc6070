/*
 * One token: address, name, symbol, URI, int decimals, and supply and balance as strings.
 */
package com.syverio.wallet.service.impl.remote;

public class TokenMetaInfo {
    public String tokenAddress;
    public String name;
    public String symbol;
    public String uri;
    public int decimals;
    public String supply;
    public String tokenStandard;
    public String balance;
}
