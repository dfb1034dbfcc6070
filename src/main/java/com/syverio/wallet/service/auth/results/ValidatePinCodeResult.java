/*
 * The pass flag tells whether validatePinCode found the PIN correct.
 */
package com.syverio.wallet.service.auth.results;

public class ValidatePinCodeResult {
    public boolean pass;
}
