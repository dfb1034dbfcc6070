/*
 * Wraps a MarketInfo array; null until assigned, with no other logic.
 */
package com.syverio.wallet.service.wallet.results;

import com.syverio.wallet.service.wallet.MarketInfo;

public class GetMarketInfosResult {
    public MarketInfo[] marketInfos;
}
