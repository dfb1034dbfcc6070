/*
 * Plain holder for a daily transaction amount quota and its usage, both kept as strings.
 */
package com.syverio.wallet.service.wallet.results;

public class GetWalletUsageResult {
    public String dailyTransactionAmountQuota;
    public String dailyTransactionAmountUsage;
}
