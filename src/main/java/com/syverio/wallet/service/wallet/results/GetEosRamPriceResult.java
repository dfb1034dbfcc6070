/*
 * Holds ramPrice as a String, leaving any numeric parsing to callers.
 */
package com.syverio.wallet.service.wallet.results;

public class GetEosRamPriceResult {
    public String ramPrice;
}
