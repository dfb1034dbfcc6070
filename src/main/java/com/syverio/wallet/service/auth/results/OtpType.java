/*
 * Add values only at the end, because each ordinal is sent to the backend.
 */
package com.syverio.wallet.service.auth.results;

/**
 * What an SMS code is asked for. The ordinal is the operation type the backend receives, in this
 * fixed order: SMS_LOGIN_OTP 0, SMS_VERIFY_OTP 1.
 */
public enum OtpType {
    SMS_LOGIN_OTP,
    SMS_VERIFY_OTP
}
