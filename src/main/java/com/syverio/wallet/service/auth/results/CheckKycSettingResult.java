/*
 * Holds the single flag that Auth.checkKycSetting reports.
 */
package com.syverio.wallet.service.auth.results;

public class CheckKycSettingResult {
    public boolean result;
}
