/*
 * Returns one actionToken string, the same field name VerifyOtpRequest sends back.
 */
package com.syverio.wallet.service.impl.model;

public class RegisterPhoneNumberResponse {
    public String actionToken;
}
