/*
 * Body of POST v1/device, carrying one primitive int deviceType code.
 */
package com.syverio.wallet.service.impl.model;

public class UpdateDeviceInfoRequest {
    public int deviceType;
}
