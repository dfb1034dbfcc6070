/*
 * Answer of v1/kyc/setting, one flag also held by CheckKycSettingResult.
 */
package com.syverio.wallet.service.impl.model;

public class CheckKycSettingResponse {
    public boolean result;
}
