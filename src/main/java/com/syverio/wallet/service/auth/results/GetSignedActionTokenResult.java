/*
 * An action token paired with its signature, both as strings.
 */
package com.syverio.wallet.service.auth.results;

public class GetSignedActionTokenResult {
    public String actionToken;
    public String signature;
}
