/*
 * Carries two id arrays, numeric chainIds and String caip2ChainIds, both null unless set.
 */
package com.syverio.wallet.service.impl.remote;

public class WalletsRequest {
    public long[] chainIds;
    public String[] caip2ChainIds;
}
