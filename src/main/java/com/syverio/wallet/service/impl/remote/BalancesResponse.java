/*
 * Balances keyed by Integer; each BalanceInfo holds total, token, unconfirmed and available
 * amounts as strings, token lists, and per-tokenId amounts.
 */
package com.syverio.wallet.service.impl.remote;

import java.util.Map;

public class BalancesResponse {
    public Map<Integer, BalanceInfo> balances;

    public static class BalanceInfo {
        public String balance;
        public String tokenBalance;
        public String unconfirmedBalance;
        public String[] tokens;
        public String availableBalance;
        public TokenAmount[] tokenIdAmounts;
    }

    public static class TokenAmount {
        public String amount;
        public String tokenId;
    }
}
