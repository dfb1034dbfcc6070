package com.syverio.wallet.service.wallet.results;

import com.syverio.wallet.service.wallet.Currency;

public class ExchangeCurrency {
    public String exangeCurrency;
}
