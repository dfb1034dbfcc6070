/*
 * Holds the action token from registerPhoneNumber, the same kind verifyOtp takes first.
 */
package com.syverio.wallet.service.auth.results;

public class RegisterPhoneNumberResult {
    public String actionToken;
}
