/*
 * Pairs a currency number with a tokenAddress, both set by the constructor but left public and
 * mutable.
 */
package com.syverio.wallet.service.wallet;

public class CoinType {
    public long currency;
    public String tokenAddress;

    public CoinType(long currency, String tokenAddress) {
        this.currency = currency;
        this.tokenAddress = tokenAddress;
    }
}
