/*
 * Pairs a cryptoCurrency and tokenAddress with an array of ExchangeCurrency entries.
 */
package com.syverio.wallet.service.wallet.results;

public class CryptoCurrencyInfoReq {
    public long cryptoCurrency;
    public String tokenAddress;
    public ExchangeCurrency[] currencyInfos;
}
