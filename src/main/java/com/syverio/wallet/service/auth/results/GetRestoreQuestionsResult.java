/*
 * The three question strings from getRestoreQuestions, one field each.
 */
package com.syverio.wallet.service.auth.results;

public class GetRestoreQuestionsResult {
    public String question1;
    public String question2;
    public String question3;
}
