/*
 * An array of tokenId strings for a wallet named in the path.
 */
package com.syverio.wallet.service.impl.remote;

public class RegisterTokenIdsRequest {
    public String[] tokenIds;
}
