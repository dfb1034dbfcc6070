/*
 * Holds one String, exangeCurrency; CryptoCurrencyInfoReq keeps an array of these.
 */
package com.syverio.wallet.service.wallet.results;

public class ExchangeCurrency {
    public String exangeCurrency;
}
