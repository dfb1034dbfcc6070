/*
 * Chains for WalletConnect, keyed by a Long, each with a caip2ChainId and chainName string.
 */
package com.syverio.wallet.service.impl.remote;

import java.util.Map;

public class SupportedChainsResponse {
    public Map<Long, Chain> chains;

    public static class Chain {
        public String caip2ChainId;
        public String chainName;
    }
}
