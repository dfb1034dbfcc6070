/*
 * Two flags for an EOS account name: valid and exist.
 */
package com.syverio.wallet.service.impl.remote;

public class ValidateEosAccountResponse {
    public boolean valid;
    public boolean exist;
}
