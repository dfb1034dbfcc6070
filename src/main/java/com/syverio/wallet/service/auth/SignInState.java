/*
 * Session state returned by Auth.getSignInState and passed to each SignInStateListener.
 */
package com.syverio.wallet.service.auth;

public enum SignInState {
    SIGNED_IN,
    SIGNED_OUT,
    SESSION_EXPIRED,
    SESSION_INVALID,
    NEED_VERIFY_OTP,
    NEED_REGISTER_PHONE
}
