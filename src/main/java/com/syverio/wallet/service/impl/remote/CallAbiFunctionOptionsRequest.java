/*
 * Body of the abi/call endpoint: a contract address, a free-form String-to-Object options map and
 * a PinPayload.
 */
package com.syverio.wallet.service.impl.remote;

import com.syverio.wallet.service.impl.model.PinPayload;

import java.util.Map;

public class CallAbiFunctionOptionsRequest {
    public String contractAddress;
    public Map<String, Object> options;
    public PinPayload pin;
}
