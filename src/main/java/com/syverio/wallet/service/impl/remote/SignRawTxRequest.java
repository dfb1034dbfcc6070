/*
 * Names a transaction by txid for signing, with a PinPayload.
 */
package com.syverio.wallet.service.impl.remote;

import com.syverio.wallet.service.impl.model.PinPayload;

public class SignRawTxRequest {
    public String txid;
    public PinPayload pin;
}
