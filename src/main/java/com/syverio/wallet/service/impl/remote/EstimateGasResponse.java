/*
 * Returns the gas limit as a string.
 */
package com.syverio.wallet.service.impl.remote;

public class EstimateGasResponse {
    public String gasLimit;
}
