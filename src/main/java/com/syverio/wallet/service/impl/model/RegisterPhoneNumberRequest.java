/*
 * Carries a phone number, its country code and a primitive long timestamp.
 */
package com.syverio.wallet.service.impl.model;

public class RegisterPhoneNumberRequest {
    public String phone;
    public String countryCode;
    public long timestamp;
}
