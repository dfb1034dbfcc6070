/*
 * Pairs an actionToken, as RegisterPhoneNumberResponse returns, with an OTP code string.
 */
package com.syverio.wallet.service.impl.model;

public class VerifyOtpRequest {
    public String actionToken;
    public String otpCode;
}
