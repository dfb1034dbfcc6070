/*
 * Carries gasLimit as a String rather than a number; nothing here parses it.
 */
package com.syverio.wallet.service.wallet.results;

public class GetEstimateGasResult {
    public String gasLimit;
}
