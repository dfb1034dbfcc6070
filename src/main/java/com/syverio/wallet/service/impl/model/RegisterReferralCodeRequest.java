/*
 * Carries a single referral code string as a request body.
 */
package com.syverio.wallet.service.impl.model;

public class RegisterReferralCodeRequest {
    public String referralCode;
}
