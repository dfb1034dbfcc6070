/*
 * A currency number and token address, used in add requests and their failures.
 */
package com.syverio.wallet.service.impl.remote;

public class ContractCurrency {
    public long currency;
    public String tokenAddress;
}
