/*
 * Plain holder of two Strings, amount and fromUserCode, without any logic.
 */
package com.syverio.wallet.service.wallet;

public class FinancialReward {
    public String amount;
    public String fromUserCode;
}
