/*
 * Body of WalletConnect sign-transaction: user, currency, a transaction string and a PinPayload.
 */
package com.syverio.wallet.service.impl.model;

public class SignTransactionRequest {
    public long userId;
    public long currency;
    public String transaction;
    public PinPayload pin;
}
