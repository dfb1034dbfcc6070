/*
 * Holds a single nonce as a long, defaulting to 0 until set.
 */
package com.syverio.wallet.service.wallet.results;

public class GetNonceResult {
    public long nonce;
}
