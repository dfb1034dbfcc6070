/*
 * Holds one history entry as public fields, with Direction for IN or OUT and a Type enum. Type
 * exposes its integer code through getValue and decodes a code through the static Type.getType.
 */
package com.syverio.wallet.service.wallet;

public class Transaction {
    public enum Direction {
        IN,
        OUT
    }

    /**
     * The kind of a history entry, by the code the backend gives it.
     */
    public enum Type {
        Unknown(0),
        Deposit(1),
        Withdraw(2),
        Transfer(3);

        private final int value;

        Type(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Scans values() for a matching code and returns Unknown when none matches, so getType(2)
         * gives Withdraw and getType(9) gives Unknown, as does 0.
         */
        public static Type getType(int value) {
            for (Type type : values()) {
                if (type.value == value) {
                    return type;
                }
            }
            return Unknown;
        }
    }

    public String txid;
    public String fromAddress;
    public String toAddress;
    public String amount;
    public String tokenId;
    public String transactionFee;
    public long timestamp;
    /**
     * direction and type are enum references that stay null until set, unlike the primitive
     * fields, which default to false or 0.
     */
    public Direction direction;
    public boolean pending;
    public boolean success;
    public String error;
    public String memo;
    public String description;
    public String platformFee;
    public boolean dropped;
    public String abiMethod;
    public String[] abiArguments;
    public boolean replaceable;
    public boolean replaced;
    public String replaceTxid;
    public long nonce;
    public boolean preparingFee;
    public TransactionExplain explain;
    public Type type;
    public long currency;
    public String tokenAddress;
}
