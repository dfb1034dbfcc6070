/*
 * Mirrors CreateTransactionRequest's target, amount, numBytes and memo, but has no PinPayload.
 */
package com.syverio.wallet.service.impl.remote;

public class EstimateTransactionRequest {
    public long currency;
    public String tokenAddress;
    public String toAddress;
    public String amount;
    public long numBytes;
    public String memo;
}
