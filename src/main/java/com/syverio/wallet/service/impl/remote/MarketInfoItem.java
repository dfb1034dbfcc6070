/*
 * One market row: currency, symbol, price, trend, capitalization and dominance strings, a long
 * query date and an icon URL.
 */
package com.syverio.wallet.service.impl.remote;

public class MarketInfoItem {
    public long currency;
    public String symbol;
    public String price;
    public String trend;
    public String capitalization;
    public String dominance;
    public long queryDate;
    public String iconUrl;
}
