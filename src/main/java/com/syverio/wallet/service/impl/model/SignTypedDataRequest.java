/*
 * Body of WalletConnect sign-typed-data, shaped like SignTransactionRequest but carrying typedData
 * instead.
 */
package com.syverio.wallet.service.impl.model;

public class SignTypedDataRequest {
    public long userId;
    public long currency;
    public String typedData;
    public PinPayload pin;
}
