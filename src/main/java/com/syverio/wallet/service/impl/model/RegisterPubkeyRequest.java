/*
 * Body of POST v1/biometrics/pubkey, carrying a single public key string.
 */
package com.syverio.wallet.service.impl.model;

public class RegisterPubkeyRequest {
    public String pubkey;
}
