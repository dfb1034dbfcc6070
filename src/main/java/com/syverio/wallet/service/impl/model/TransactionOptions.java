/*
 * Overrides nested in CreateTransactionRequest; every field is a boxed or reference type, so each
 * may be null.
 */
package com.syverio.wallet.service.impl.model;

public class TransactionOptions {
    public String tokenId;
    public Boolean forceSend;
    public Boolean customNonceEnabled;
    public Long customNonce;
    public Long customGasLimit;
}
