/*
 * Holds a single action token string with no signature, unlike GetSignedActionTokenResult.
 */
package com.syverio.wallet.service.auth.results;

public class GetActionTokenResult {
    public String actionToken;
}
