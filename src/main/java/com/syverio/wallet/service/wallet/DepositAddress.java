/*
 * Plain deposit address record whose fields match WalletsResponse.DepositAddressInfo one for one.
 */
package com.syverio.wallet.service.wallet;

public class DepositAddress {
    public long mapToPublicCurrency;
    public String mapToPublicTokenAddress;
    public long currency;
    public String tokenAddress;
    public String address;
    public String memo;
}
