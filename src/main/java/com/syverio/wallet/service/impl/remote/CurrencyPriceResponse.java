/*
 * One Price per cryptocurrency and token address, each listing CurrencyInfo entries per exchange
 * currency; price is a boxed Double and may be null.
 */
package com.syverio.wallet.service.impl.remote;

public class CurrencyPriceResponse {
    public Price[] prices;

    public static class Price {
        public long cryptoCurrency;
        public String tokenAddress;
        public CurrencyInfo[] currencyInfos;
    }

    public static class CurrencyInfo {
        public String exchangeCurrency;
        public Double price;
    }
}
