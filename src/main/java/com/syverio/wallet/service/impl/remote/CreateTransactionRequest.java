/*
 * Body of POST v1/currencies/{currency}/transactions. The primitives eosTransactionType and
 * numBytes always hold a value, 0 when never set, while the string, array, map and nested option
 * fields may stay null.
 */
package com.syverio.wallet.service.impl.remote;

import com.syverio.wallet.service.impl.model.PinPayload;
import com.syverio.wallet.service.impl.model.TransactionOptions;

import java.util.Map;

public class CreateTransactionRequest {
    public String tokenAddress;
    public String toAddress;
    public String amount;
    public String description;
    public PinPayload pin;
    public Map<String, Object> extras;
    public TransactionOptions transactionOptions;
    public int eosTransactionType;
    public long numBytes;
    public String memo;
    public String[] toAddressTags;
    public String solTokenId;
}
