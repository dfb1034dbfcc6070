/*
 * Holds one financial product as public fields and defines the Kind and ListKind enums. Each enum
 * exposes its integer code through getValue, and getKind decodes a backend code back into Kind.
 * Amounts and rates are kept as Strings, while counts and timestamps are primitives.
 */
package com.syverio.wallet.service.wallet;

public class FinancialProduct {
    /**
     * The kind of a product, by the code the backend gives it.
     */
    public enum Kind {
        Unknown(0),
        Demand(1),
        Fixed(2),
        Campaign(3);

        private final int value;

        Kind(int value) {
            this.value = value;
        }

        /**
         * Public so classes outside FinancialProduct can read the otherwise private code.
         */
        public int getValue() {
            return value;
        }
    }

    /**
     * The product lists that getFinancialProducts and getFinancialHistory ask for; All stands for
     * every list.
     */
    public enum ListKind {
        All(0),
        UserDeposits(1),
        DemandDeposits(2),
        FixedDeposits(3),
        Campaign(4);

        private final int value;

        ListKind(int value) {
            this.value = value;
        }

        /**
         * FinancialHistory.getListKind reads ListKind codes through this method.
         */
        public int getValue() {
            return value;
        }
    }

    public String uuid;
    public Kind kind;
    public long publicCurrency;
    public String publicTokenAddress;
    public String publicName;
    public I18nStr title;
    public String userReward;
    public String userDeposit;
    public String userTotal;
    public String userWaitToWithdraw;
    public String allReward;
    public String allDeposit;
    public String allTotal;
    public int userCount;
    public String userPercent;
    public int maxUsers;
    public String minDeposit;
    public String maxDeposit;
    public String rate;
    public String ratePercent;
    public long currency;
    public String tokenAddress;
    public boolean isNeedApprove;
    public boolean isCanWithdraw;
    /**
     * Boxed Boolean, unlike the primitive flags around it, so this and isCanWithdrawReward may be
     * null; using one directly in a condition unboxes it and throws NullPointerException when
     * null.
     */
    public Boolean isCanEarlyWithdraw;
    public Boolean isCanWithdrawReward;
    public boolean isCanDeposit;
    public long startTimestamp;
    public long endTimestamp;
    public long rewardTimestamp;

    /**
     * An unknown code gives Kind.Unknown.
     */
    public static Kind getKind(int value) {
        // Scans Kind.values() through getValue, so getKind(3) returns Campaign; any code outside 0
        // to 3 falls through to the default.
        for (Kind kind : Kind.values()) {
            if (kind.getValue() == value) {
                return kind;
            }
        }
        return Kind.Unknown;
    }
}
