/*
 * One page of financial history: FinancialProductInfo entries keyed by string, an array of History
 * records, an int kind, and prevPage and nextPage strings, the same type the history calls in
 * WalletApi take as page.
 */
package com.syverio.wallet.service.impl.remote;

import java.util.HashMap;

public class FinancialHistoryResponse {
    public HashMap<String, FinancialProductInfo> products;
    public History[] histories;
    public int kind;
    public String prevPage;
    public String nextPage;

    public static class History {
        public String productUuid;
        public String uuid;
        public int status;
        public String userReward;
        public String userDeposit;
        public String userTotal;
        public String userWaitToWithdraw;
        public long startTimestamp;
        /**
         * endTimestamp is a boxed Long, unlike the primitive startTimestamp and rewardTimestamp,
         * so it can be null.
         */
        public Long endTimestamp;
        public long rewardTimestamp;
        /**
         * These five flags are boxed Booleans here and may be null, while FinancialProductInfo
         * holds isNeedApprove, isCanWithdraw and isCanDeposit as primitives.
         */
        public Boolean isNeedApprove;
        public Boolean isCanWithdraw;
        public Boolean isCanWithdrawReward;
        public Boolean isCanEarlyWithdraw;
        public Boolean isCanDeposit;
        public String orderId;
    }
}
