/*
 * String amounts for the transfer, blockchain fee, platform fee and withdraw minimum.
 */
package com.syverio.wallet.service.impl.remote;

public class EstimateTransactionResponse {
    public String transactionAmount;
    public String blockchainFee;
    public String platformFee;
    public String withdrawMin;
}
