/*
 * Answer of v1/pin/forgot, with the same single handleNum as ForgotPinCodeResult.
 */
package com.syverio.wallet.service.impl.model;

public class ForgotPinCodeResponse {
    public int handleNum;
}
