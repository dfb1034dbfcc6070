/*
 * Body for replacing a transaction: replaceTxno, txid and a PinPayload.
 */
package com.syverio.wallet.service.impl.remote;

import com.syverio.wallet.service.impl.model.PinPayload;

public class ReplaceTransactionRequest {
    public String replaceTxno;
    public String txid;
    public PinPayload pin;
}
