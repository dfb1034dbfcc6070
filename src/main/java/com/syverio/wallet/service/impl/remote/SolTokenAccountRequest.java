/*
 * Covers the sol-token-account call with a PinPayload.
 */
package com.syverio.wallet.service.impl.remote;

import com.syverio.wallet.service.impl.model.PinPayload;

public class SolTokenAccountRequest {
    public PinPayload pin;
}
