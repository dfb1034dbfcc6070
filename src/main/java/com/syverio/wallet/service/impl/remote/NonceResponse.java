/*
 * Returns one nonce as a primitive long from the WalletConnect nonce endpoint.
 */
package com.syverio.wallet.service.impl.remote;

public class NonceResponse {
    public long nonce;
}
