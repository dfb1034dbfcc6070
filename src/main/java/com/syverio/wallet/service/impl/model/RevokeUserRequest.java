/*
 * Carries only a PinPayload as the body of the request.
 */
package com.syverio.wallet.service.impl.model;

public class RevokeUserRequest {
    public PinPayload pin;
}
