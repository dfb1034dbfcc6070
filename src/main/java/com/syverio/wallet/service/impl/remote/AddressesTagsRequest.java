/*
 * Asks for tags on several address strings within the scope of one walletId.
 */
package com.syverio.wallet.service.impl.remote;

public class AddressesTagsRequest {
    public long walletId;
    public String[] addresses;
}
