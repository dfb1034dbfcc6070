/*
 * Plain holder for one String, unsignedData, with no behaviour of its own.
 */
package com.syverio.wallet.service.impl.remote;

public class WalletConnectUnsignedDataResponse {
    public String unsignedData;
}
