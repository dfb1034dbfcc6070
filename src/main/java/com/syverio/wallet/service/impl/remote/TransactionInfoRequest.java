/*
 * Names one transaction by txid within a currency.
 */
package com.syverio.wallet.service.impl.remote;

public class TransactionInfoRequest {
    public long currency;
    public String txid;
}
