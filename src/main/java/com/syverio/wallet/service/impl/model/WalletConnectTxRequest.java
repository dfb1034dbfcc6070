/*
 * Names one WalletConnect transaction by txno for the signed-tx and unsigned-data lookups.
 */
package com.syverio.wallet.service.impl.model;

public class WalletConnectTxRequest {
    public String txno;
}
