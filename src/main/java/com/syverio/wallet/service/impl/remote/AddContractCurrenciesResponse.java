/*
 * Splits a batch result into two arrays: successes, each with a walletId and int status, and
 * failures naming the ContractCurrency and an error message.
 */
package com.syverio.wallet.service.impl.remote;

public class AddContractCurrenciesResponse {
    public Success[] successes;
    public Failure[] failures;

    public static class Success {
        public long walletId;
        public int status;
    }

    public static class Failure {
        public ContractCurrency contract;
        public String errorMessage;
    }
}
