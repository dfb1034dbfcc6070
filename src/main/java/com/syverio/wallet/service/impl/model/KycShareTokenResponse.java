/*
 * Answer of v1/kyc/share-token, with the same fields as GetKycShareTokenResult.
 */
package com.syverio.wallet.service.impl.model;

public class KycShareTokenResponse {
    public String token;
    public String forClientId;
}
