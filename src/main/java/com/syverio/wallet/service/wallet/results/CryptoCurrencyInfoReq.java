package com.syverio.wallet.service.wallet.results;

import com.syverio.wallet.service.wallet.Currency;

public class CryptoCurrencyInfoReq {
    public long cryptoCurrency;
    public String tokenAddress;
    public ExchangeCurrency[] currencyInfos;
}
