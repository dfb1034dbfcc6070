/*
 * The share token and forClientId, from Auth.getKycShareToken.
 */
package com.syverio.wallet.service.auth.results;

public class GetKycShareTokenResult {
    public String token;
    public String forClientId;
}
