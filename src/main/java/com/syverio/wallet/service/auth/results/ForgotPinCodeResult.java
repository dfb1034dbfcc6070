/*
 * Result of forgotPinCode, holding only handleNum as the backend gave it.
 */
package com.syverio.wallet.service.auth.results;

public class ForgotPinCodeResult {
    public int handleNum;
}
