/*
 * Wraps the MarketInfoItem array returned by GET v1/market-infos.
 */
package com.syverio.wallet.service.impl.remote;

public class MarketInfosResponse {
    public MarketInfoItem[] infos;
}
