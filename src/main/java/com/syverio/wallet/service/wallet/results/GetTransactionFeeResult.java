/*
 * Offers three Fee tiers, each created at construction, so high, medium and low start non-null
 * with null amount and description.
 */
package com.syverio.wallet.service.wallet.results;

public class GetTransactionFeeResult {
    public Fee high = new Fee();
    public Fee medium = new Fee();
    public Fee low = new Fee();
    public String withdrawMin;

    public static class Fee {
        public String amount;
        public String description;
    }
}
