/*
 * Plain holder for the single unsigned data string a call returns.
 */
package com.syverio.wallet.service.wallet.results;

public class GetWalletConnectUnsignedDataResult {
    public String unsignedData;
}
