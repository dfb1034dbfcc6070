/*
 * WalletConnect API history for one wallet: an int total alongside an array of items, each a
 * single call record with wallet, user, txid, message, status and gas fields.
 */
package com.syverio.wallet.service.impl.remote;

public class ApiHistoryResponse {
    public int total;
    public Item[] items;

    public static class Item {
        public long walletId;
        public String apiName;
        public long createTime;
        public String walletName;
        public long userId;
        public String userName;
        public String userEmail;
        /**
         * txid may be read together with nonce, gasPrice and gasLimit below; the gas values are
         * strings, so figures beyond long range survive decoding unchanged.
         */
        public String txid;
        public String message;
        public String accessId;
        public int status;
        public long nonce;
        public String gasPrice;
        public String gasLimit;
        public String tokenAddress;
    }
}
