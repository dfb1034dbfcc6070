/*
 * Holds balance amounts as Strings plus token lists; nothing here converts or checks them.
 */
package com.syverio.wallet.service.wallet;

public class Balance {
    public String balance;
    public String tokenBalance;
    public String unconfirmedBalance;
    public String[] tokens;
    public String availableBalance;
    public TokenIdAmount[] tokenIdAmounts;
}
