/*
 * Wraps a TokenMeta array named tokens; null until assigned.
 */
package com.syverio.wallet.service.wallet.results;

import com.syverio.wallet.service.wallet.TokenMeta;

public class GetSolNftTokensResult {
    public TokenMeta[] tokens;
}
