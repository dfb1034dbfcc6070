/*
 * Returns one uuid string from adding a tender transaction.
 */
package com.syverio.wallet.service.impl.remote;

public class TenderTransactionResponse {
    public String uuid;
}
