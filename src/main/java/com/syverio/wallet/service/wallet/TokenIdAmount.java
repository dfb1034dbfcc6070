/*
 * Pairs a tokenId with its amount, both as Strings; Balance holds arrays of it.
 */
package com.syverio.wallet.service.wallet;

public class TokenIdAmount {
    public String amount;
    public String tokenId;
}
