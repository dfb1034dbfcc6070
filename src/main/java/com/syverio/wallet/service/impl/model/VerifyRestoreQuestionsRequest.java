/*
 * Sends question and answer arrays side by side, without the PinPayload RestorePinCodeRequest
 * carries.
 */
package com.syverio.wallet.service.impl.model;

public class VerifyRestoreQuestionsRequest {
    public String[] questions;
    public String[] answers;
}
