/*
 * Three fee levels, high, medium and low, each an amount and description string, plus a withdraw
 * minimum.
 */
package com.syverio.wallet.service.impl.remote;

public class TransactionFeeResponse {
    public String highAmount;
    public String highDescription;
    public String mediumAmount;
    public String mediumDescription;
    public String lowAmount;
    public String lowDescription;
    public String withdrawMin;
}
