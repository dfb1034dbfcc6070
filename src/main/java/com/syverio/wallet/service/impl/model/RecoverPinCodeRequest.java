/*
 * Body of v1/pin/recover: the recovery code plus the new PIN in a PinPayload.
 */
package com.syverio.wallet.service.impl.model;

public class RecoverPinCodeRequest {
    public String recoveryCode;
    public PinPayload pin;
}
