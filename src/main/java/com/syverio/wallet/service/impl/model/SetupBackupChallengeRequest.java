/*
 * Same shape as RestorePinCodeRequest: a PinPayload plus question and answer arrays.
 */
package com.syverio.wallet.service.impl.model;

public class SetupBackupChallengeRequest {
    public PinPayload pin;
    public String[] questions;
    public String[] answers;
}
