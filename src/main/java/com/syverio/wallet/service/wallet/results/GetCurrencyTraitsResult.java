/*
 * Three String fields, granularity, existentialDeposit and minimumAccountBalance, with no parsing
 * here.
 */
package com.syverio.wallet.service.wallet.results;

public class GetCurrencyTraitsResult {
    public String granularity;
    public String existentialDeposit;
    public String minimumAccountBalance;
}
