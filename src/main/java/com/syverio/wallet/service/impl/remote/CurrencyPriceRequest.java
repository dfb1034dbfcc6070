/*
 * Asks for prices of several currencies, each given as a CryptoCurrencyInfoReq.
 */
package com.syverio.wallet.service.impl.remote;

import com.syverio.wallet.service.wallet.results.CryptoCurrencyInfoReq;

public class CurrencyPriceRequest {
    public CryptoCurrencyInfoReq[] currencies;
}
