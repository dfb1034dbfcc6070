/*
 * Estimate result whose amounts are Strings; it declares transactionAmount and tranasctionAmout as
 * two separate fields.
 */
package com.syverio.wallet.service.wallet.results;

public class EstimateTransactionResult {
    public String transactionAmount;
    public String tranasctionAmout;
    public String blockchainFee;
    public String platformFee;
    public String withdrawMin;
}
