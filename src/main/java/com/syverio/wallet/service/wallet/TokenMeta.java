/*
 * Plain token record whose tokenStandard is the TokenStandard type from the results package;
 * GetSolNftTokensResult returns arrays of it.
 */
package com.syverio.wallet.service.wallet;

import com.syverio.wallet.service.wallet.results.TokenStandard;

public class TokenMeta {
    public String tokenAddress;
    public String name;
    public String symbol;
    public String uri;
    public int decimals;
    public String supply;
    public TokenStandard tokenStandard;
    public String balance;
}
