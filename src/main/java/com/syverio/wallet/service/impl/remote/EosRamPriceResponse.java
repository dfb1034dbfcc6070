/*
 * Carries the single ramPrice string from GET v1/eos/ram-price.
 */
package com.syverio.wallet.service.impl.remote;

public class EosRamPriceResponse {
    public String ramPrice;
}
