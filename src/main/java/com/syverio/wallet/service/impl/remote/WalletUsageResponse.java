/*
 * Holds quota and usage as Strings, so any numeric comparison needs parsing first.
 */
package com.syverio.wallet.service.impl.remote;

public class WalletUsageResponse {
    public String dailyTransactionAmountQuota;
    public String dailyTransactionAmountUsage;
}
