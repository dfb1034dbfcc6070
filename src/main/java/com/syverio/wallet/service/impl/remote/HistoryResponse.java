/*
 * A page of transactions from GET v1/currencies/{currency}/history with an int total. Each Item
 * holds addresses, string amounts and fees, status flags, ABI call details, replacement data, a
 * nonce, a TransactionExplainInfo and the CurrencyInfo it belongs to.
 */
package com.syverio.wallet.service.impl.remote;

public class HistoryResponse {
    public int total;
    public Item[] transactions;

    public static class Item {
        public String txid;
        public String fromAddress;
        public String toAddress;
        public String amount;
        public String tokenId;
        public String transactionFee;
        public long timestamp;
        /**
         * isSender, pending, success and dropped are primitives and never null, while getHistory's
         * matching filters are boxed and optional.
         */
        public boolean isSender;
        public boolean pending;
        public boolean success;
        public String error;
        public String memo;
        public String description;
        public String platformFee;
        public boolean dropped;
        public String abiMethod;
        public String[] abiArguments;
        /**
         * replaceable, replaced and replaceTxid match the fields of TransactionInfoResponse.
         */
        public boolean replaceable;
        public boolean replaced;
        public String replaceTxid;
        public long nonce;
        public boolean preparingFee;
        public TransactionExplainInfo explain;
        public CurrencyInfo currencyInfo;
    }

    public static class CurrencyInfo {
        public long currency;
        public String tokenAddress;
        /**
         * type is an int here, while getHistory's type filter is sent as a String.
         */
        public int type;
    }
}
