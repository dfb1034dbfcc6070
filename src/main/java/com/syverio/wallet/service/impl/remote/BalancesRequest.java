/*
 * Addresses to query, each a currency, token address and address, keyed by Integer like
 * BalancesResponse.balances.
 */
package com.syverio.wallet.service.impl.remote;

import java.util.Map;

public class BalancesRequest {
    public Map<Integer, Address> addresses;

    public static class Address {
        public long currency;
        public String tokenAddress;
        public String address;
    }
}
