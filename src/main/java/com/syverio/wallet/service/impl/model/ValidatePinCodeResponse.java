/*
 * A single primitive boolean pass result for a PIN check.
 */
package com.syverio.wallet.service.impl.model;

public class ValidatePinCodeResponse {
    public boolean pass;
}
