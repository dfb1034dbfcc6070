/*
 * Carries a push token together with the platform string it belongs to.
 */
package com.syverio.wallet.service.impl.model;

public class SetPushDeviceTokenRequest {
    public String platform;
    public String token;
}
