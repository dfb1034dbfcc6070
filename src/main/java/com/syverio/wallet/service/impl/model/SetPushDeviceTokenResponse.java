/*
 * Declares no fields, so its reply carries nothing beyond the call outcome.
 */
package com.syverio.wallet.service.impl.model;

public class SetPushDeviceTokenResponse {
}
