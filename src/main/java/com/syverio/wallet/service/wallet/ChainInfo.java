/*
 * Plain holder of caip2ChainId, chainName and a numeric currency, without logic.
 */
package com.syverio.wallet.service.wallet;

public class ChainInfo {
    public String caip2ChainId;
    public String chainName;
    public long currency;
}
