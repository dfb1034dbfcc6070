/*
 * Carries a single realName string, a field UserStateResponse also returns.
 */
package com.syverio.wallet.service.impl.model;

public class UpdateRealNameRequest {
    public String realName;
}
