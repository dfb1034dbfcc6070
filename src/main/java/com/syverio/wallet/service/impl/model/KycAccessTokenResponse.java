/*
 * Answer of v1/kyc/access-token, with the same three fields as GetKycAccessTokenResult.
 */
package com.syverio.wallet.service.impl.model;

public class KycAccessTokenResponse {
    public String token;
    public String flowName;
    public String apiUrl;
}
