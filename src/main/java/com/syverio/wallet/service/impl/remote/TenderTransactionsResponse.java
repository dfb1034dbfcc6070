/*
 * A page of tender transactions with an int total; each Item keeps raw JSON, creation time, in and
 * out currency and quantity strings, and a status.
 */
package com.syverio.wallet.service.impl.remote;

public class TenderTransactionsResponse {
    public int total;
    public Item[] items;

    public static class Item {
        public String transactionId;
        public String rawJson;
        public long createTime;
        public String inCurrency;
        public String inQuantity;
        public String outCurrency;
        public String outQuantity;
        public String status;
    }
}
