/*
 * Returns question strings, the same shape VerifyRestoreQuestionsRequest sends with answers.
 */
package com.syverio.wallet.service.impl.model;

public class RestoreQuestionsResponse {
    public String[] questions;
}
