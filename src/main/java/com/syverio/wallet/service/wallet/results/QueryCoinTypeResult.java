/*
 * Holds a trimmed address together with an array of CoinType items.
 */
package com.syverio.wallet.service.wallet.results;

import com.syverio.wallet.service.wallet.CoinType;

public class QueryCoinTypeResult {
    public String trimmedAddress;
    public CoinType[] coinItems;
}
