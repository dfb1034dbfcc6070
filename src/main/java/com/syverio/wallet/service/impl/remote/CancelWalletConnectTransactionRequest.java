/*
 * Names a WalletConnect transaction by txno and txid, covered by a PinPayload.
 */
package com.syverio.wallet.service.impl.remote;

import com.syverio.wallet.service.impl.model.PinPayload;

public class CancelWalletConnectTransactionRequest {
    public String txno;
    public String txid;
    public PinPayload pin;
}
