/*
 * Returns secure and unlock token strings, a pinToken and a long expireTime.
 */
package com.syverio.wallet.service.impl.remote;

public class SecureTokenResponse {
    public String pinToken;
    public String secureToken;
    public long expireTime;
    public String unlockToken;
}
