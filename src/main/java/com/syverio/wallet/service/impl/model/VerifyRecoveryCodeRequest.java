/*
 * Carries one recovery code string as the request body.
 */
package com.syverio.wallet.service.impl.model;

public class VerifyRecoveryCodeRequest {
    public String recoveryCode;
}
