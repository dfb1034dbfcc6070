/*
 * Body of POST v1/tender-transactions: primitive start and rows always hold values, while the
 * filters are references and may stay null.
 */
package com.syverio.wallet.service.impl.model;

public class TenderTransactionsRequest {
    public int start;
    public int rows;
    public String pinSecret;
    public Long[] walletIds;
    public String tenderName;
    public Long startTime;
    public Long endTime;
    public String outMethod;
}
