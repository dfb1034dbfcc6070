/*
 * Maps string keys to TransactionInfoResponse, the batch reply to TransactionsInfoRequest.
 */
package com.syverio.wallet.service.impl.remote;

import java.util.Map;

public class TransactionsInfoResponse {
    public Map<String, TransactionInfoResponse> infos;
}
