/*
 * Pairs a currency and an address; tokenAddress starts as an empty string, not null.
 */
package com.syverio.wallet.service.wallet;

public class BalanceAddress {
    public long currency;
    public String tokenAddress = "";
    public String address;
}
