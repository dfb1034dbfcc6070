/*
 * Maps each resource operation to a fixed integer code through toInteger, which returns the
 * constructor value rather than the ordinal, so BUY_RAM gives 1 although its ordinal is 0.
 */
package com.syverio.wallet.service.wallet;

/**
 * The EOS resource operation of a transaction, passed as the option "eos_transaction_type". Its
 * code goes to the backend; 0 is left for a transaction that is no resource operation.
 */
public enum EosResourceTransactionType {
    BUY_RAM(1),
    SELL_RAM(2);

    private final int value;

    EosResourceTransactionType(int value) {
        this.value = value;
    }

    public int toInteger() {
        return value;
    }
}
