/*
 * Batch form of TransactionInfoRequest: many txids under one currency.
 */
package com.syverio.wallet.service.impl.remote;

public class TransactionsInfoRequest {
    public long currency;
    public String[] txids;
}
