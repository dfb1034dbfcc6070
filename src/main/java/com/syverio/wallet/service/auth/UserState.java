/*
 * The user's profile and set-up flags from Auth.getUserState, wrapped in GetUserStateResult.
 * setPin and setSecurityQuestions are the flags for PIN set-up and backup challenges.
 */
package com.syverio.wallet.service.auth;

public class UserState {
    public boolean enableBiometrics;
    public boolean skipSmsVerify;
    public boolean accountSkipSmsVerify;
    public boolean smsVerified;
    public boolean setPin;
    public boolean setSecurityQuestions;
    public String realName;
    public String email;
    public String language;
    public boolean enableWalletconnect;
    public String countryCode;
    public String phone;
    public String userReferralCode;
    public String linkUserReferralCode;
    public String liquidKey;
}
