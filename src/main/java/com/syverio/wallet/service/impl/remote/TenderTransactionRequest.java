/*
 * Carries a pinSecret and a rawJson string for one tender transaction.
 */
package com.syverio.wallet.service.impl.remote;

public class TenderTransactionRequest {
    public String pinSecret;
    public String rawJson;
}
