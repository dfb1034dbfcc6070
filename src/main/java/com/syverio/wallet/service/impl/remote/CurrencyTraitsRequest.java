/*
 * Names a currency, contract address, long tokenId and an isTokenUri string.
 */
package com.syverio.wallet.service.impl.remote;

public class CurrencyTraitsRequest {
    public long currency;
    public String contractAddress;
    public long tokenId;
    public String isTokenUri;
}
