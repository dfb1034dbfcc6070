/*
 * Declares no fields, so its reply carries nothing beyond the call outcome.
 */
package com.syverio.wallet.service.impl.remote;

public class RegisterTokenIdsResponse {
}
