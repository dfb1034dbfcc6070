/*
 * One financial product: public and internal currency, an I18nText title, user and overall amounts
 * as strings, user counts, deposit limits, rate strings, capability flags and timestamps.
 */
package com.syverio.wallet.service.impl.remote;

public class FinancialProductInfo {
    public String uuid;
    public int kind;
    public long publicCurrency;
    public String publicTokenAddress;
    public String publicName;
    public I18nText title;
    public String userReward;
    public String userDeposit;
    public String userTotal;
    public String userWaitToWithdraw;
    public String allReward;
    public String allDeposit;
    public String allTotal;
    /**
     * userCount and maxUsers are ints, while every amount, limit and rate field is a string.
     */
    public int userCount;
    public String userPercent;
    public int maxUsers;
    public String minDeposit;
    public String maxDeposit;
    public String rate;
    public String ratePercent;
    public long currency;
    public String tokenAddress;
    /**
     * Only isCanEarlyWithdraw and isCanWithdrawReward are boxed, so only those two flags can be
     * null; the other three always read true or false.
     */
    public boolean isNeedApprove;
    public boolean isCanWithdraw;
    public Boolean isCanEarlyWithdraw;
    public Boolean isCanWithdrawReward;
    public boolean isCanDeposit;
    public long startTimestamp;
    public long endTimestamp;
    public long rewardTimestamp;
}
