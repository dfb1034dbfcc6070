/*
 * Token, flow name and API URL, from getKycAccessToken or its Sync form.
 */
package com.syverio.wallet.service.auth.results;

public class GetKycAccessTokenResult {
    public String token;
    public String flowName;
    public String apiUrl;
}
