/*
 * Body of POST v1/wallets; parentWalletId and type are primitives, so when never set they read as
 * 0.
 */
package com.syverio.wallet.service.impl.remote;

import com.syverio.wallet.service.impl.model.PinPayload;

public class CreateWalletRequest {
    public long currency;
    public String tokenAddress;
    public long parentWalletId;
    public int type;
    public String name;
    public PinPayload pin;
    public String accountName;
}
