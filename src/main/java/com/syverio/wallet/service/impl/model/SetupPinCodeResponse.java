/*
 * Returns one pinToken string, a field several other responses also carry.
 */
package com.syverio.wallet.service.impl.model;

public class SetupPinCodeResponse {
    public String pinToken;
}
