/*
 * Body of the v1/kyc POST: the flowName given to Auth.createKyc.
 */
package com.syverio.wallet.service.impl.model;

public class CreateKycRequest {
    public String flowName;
}
