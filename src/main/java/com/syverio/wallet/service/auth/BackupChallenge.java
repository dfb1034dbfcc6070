/*
 * One security question with its answer, passed three at a time to the PIN backup and restore
 * calls.
 */
package com.syverio.wallet.service.auth;

public class BackupChallenge {
    public String question;
    public String answer;
}
