/*
 * One failed entry: its currency, contractAddress and the errorMessage given for it.
 */
package com.syverio.wallet.service.wallet.results;

public class CurrencyFailResult {
    public long currency;
    public String contractAddress;
    public String errorMessage;
}
