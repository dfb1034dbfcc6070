/*
 * Maps String keys to Double prices in a HashMap that starts empty, not null.
 */
package com.syverio.wallet.service.wallet.results;

import java.util.HashMap;
import java.util.Map;

public class GetCurrencyPriceResult {
    public Map<String, Double> currencyPrice = new HashMap<>();
}
