/*
 * Pairs a PinPayload with two string arrays, questions and answers, kept side by side.
 */
package com.syverio.wallet.service.impl.model;

public class RestorePinCodeRequest {
    public PinPayload pin;
    public String[] questions;
    public String[] answers;
}
