/*
 * Sends one address string to POST v1/currencies/coin-type.
 */
package com.syverio.wallet.service.impl.remote;

public class QueryCoinTypeRequest {
    public String address;
}
