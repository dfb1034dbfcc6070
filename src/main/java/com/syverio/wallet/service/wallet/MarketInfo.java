/*
 * Plain market record: price, trend and the other figures are Strings, while queryDate is a long.
 */
package com.syverio.wallet.service.wallet;

public class MarketInfo {
    public long currency;
    public String symbol;
    public String price;
    public String trend;
    public String capitalization;
    public String dominance;
    public long queryDate;
    public String iconUrl;
}
