/*
 * Lists tokenAddress and tokenId string pairs whose URIs are requested.
 */
package com.syverio.wallet.service.impl.remote;

public class TokenUriRequest {
    public Token[] tokens;

    public static class Token {
        public String tokenAddress;
        public String tokenId;
    }
}
