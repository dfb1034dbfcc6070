/*
 * Amount fields are strings, so decimal values are kept exactly rather than rounded as floating
 * point.
 */
package com.syverio.wallet.service.impl.model;

public class FinancialOrderResponse {
    public String productUuid;
    public String uuid;
    public int kind;
    public String userReward;
    public String userDeposit;
    public String userTotal;
    public String earlyReward;
    public String earlyTotal;
}
