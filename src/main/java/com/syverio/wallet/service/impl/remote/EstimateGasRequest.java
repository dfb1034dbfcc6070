/*
 * Currency and contract address sent to the estimate-gas endpoint.
 */
package com.syverio.wallet.service.impl.remote;

public class EstimateGasRequest {
    public long currency;
    public String contractAddress;
}
