/*
 * A batch of ContractCurrency entries to add, all covered by one PinPayload.
 */
package com.syverio.wallet.service.impl.remote;

import com.syverio.wallet.service.impl.model.PinPayload;

public class AddContractCurrenciesRequest {
    public ContractCurrency[] contracts;
    public PinPayload pin;
}
