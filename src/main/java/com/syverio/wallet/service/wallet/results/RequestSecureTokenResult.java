/*
 * Holds an unlock token and its expiry time, which the tests compare with
 * System.currentTimeMillis().
 */
package com.syverio.wallet.service.wallet.results;

public class RequestSecureTokenResult {
    public String unlockToken;
    public long expireTime;
}
