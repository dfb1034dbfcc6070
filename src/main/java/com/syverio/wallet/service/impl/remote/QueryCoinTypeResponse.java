/*
 * Returns an array of currencies, each with a trimmedAddress string.
 */
package com.syverio.wallet.service.impl.remote;

public class QueryCoinTypeResponse {
    public Item[] coins;

    public static class Item {
        public long currency;
        public String trimmedAddress;
    }
}
