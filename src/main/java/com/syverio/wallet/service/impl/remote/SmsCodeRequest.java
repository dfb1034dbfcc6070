/*
 * Asks for an SMS code for a currency and an int operationType.
 */
package com.syverio.wallet.service.impl.remote;

public class SmsCodeRequest {
    public long currency;
    public int operationType;
}
