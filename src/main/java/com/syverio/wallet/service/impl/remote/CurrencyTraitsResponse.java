/*
 * Three traits, all as strings: granularity, existential deposit and minimum account balance.
 */
package com.syverio.wallet.service.impl.remote;

public class CurrencyTraitsResponse {
    public String granularity;
    public String existentialDeposit;
    public String minimumAccountBalance;
}
