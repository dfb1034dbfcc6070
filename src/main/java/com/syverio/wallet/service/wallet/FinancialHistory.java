/*
 * Holds one financial order as public fields together with its Status enum. Two static decoders
 * turn backend integer codes into Status and into FinancialProduct.ListKind by scanning each
 * enum's values. Both fall back to a default constant rather than throwing.
 */
package com.syverio.wallet.service.wallet;

public class FinancialHistory {
    /**
     * The state of an order, by the code the backend gives it.
     */
    public enum Status {
        Unknown(0),
        Processing(1),
        Earning(2),
        Finished(3);

        private final int value;

        Status(int value) {
            this.value = value;
        }
    }

    public String productUuid;
    public String uuid;
    public Status status;
    public String userReward;
    public String userDeposit;
    public String userTotal;
    public String userWaitToWithdraw;
    public long startTimestamp;
    public long endTimestamp;
    public long rewardTimestamp;
    public boolean isNeedApprove;
    public boolean isCanWithdraw;
    public boolean isCanWithdrawReward;
    public boolean isCanEarlyWithdraw;
    public boolean isCanDeposit;
    public String orderId;

    /**
     * An unknown code gives Status.Unknown.
     */
    public static Status getStatus(int value) {
        // The value field is private to the nested enum but still readable here inside
        // FinancialHistory; with four constants the scan makes at most four comparisons, so 3
        // returns Finished.
        for (Status status : Status.values()) {
            if (status.value == value) {
                return status;
            }
        }
        return Status.Unknown;
    }

    /**
     * An unknown code gives ListKind.All.
     */
    public static FinancialProduct.ListKind getListKind(int value) {
        // Compares through getValue because ListKind's field is private to FinancialProduct; 4
        // gives Campaign, while 0 and any unknown code both give All, so the two cannot be told
        // apart afterwards.
        for (FinancialProduct.ListKind kind : FinancialProduct.ListKind.values()) {
            if (kind.getValue() == value) {
                return kind;
            }
        }
        return FinancialProduct.ListKind.All;
    }
}
