/*
 * Array of TokenMetaInfo returned by a wallet's sol-nft-tokens endpoint.
 */
package com.syverio.wallet.service.impl.remote;

public class SolNftTokensResponse {
    public TokenMetaInfo[] tokens;
}
