/*
 * The array from GET v1/financial/bonus. Each Bonus names a public and an internal currency with
 * token addresses, an int kind, a withdrawn flag, a uuid and a last timestamp, and lists Rewards
 * that pair an amount string with fromUserCode.
 */
package com.syverio.wallet.service.impl.remote;

public class FinancialBonusResponse {
    public Bonus[] bonusList;

    public static class Bonus {
        public long publicCurrency;
        public String publicTokenAddress;
        public String publicName;
        public int kind;
        public boolean isAlreadyWithdrawn;
        public long currency;
        public String tokenAddress;
        public String uuid;
        public long lastTimestamp;
        public Reward[] rewards;
    }

    public static class Reward {
        public String amount;
        public String fromUserCode;
    }
}
