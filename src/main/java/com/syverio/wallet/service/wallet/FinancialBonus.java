/*
 * Holds one bonus record as public fields, with its kind as a Kind enum decoded from a backend
 * integer by getKind.
 */
package com.syverio.wallet.service.wallet;

public class FinancialBonus {
    /**
     * Where a bonus comes from, by the code the backend gives it.
     */
    public enum Kind {
        Unknown(0),
        Referral(1),
        Campaign(2);

        private final int value;

        Kind(int value) {
            this.value = value;
        }
    }

    public long publicCurrency;
    public String publicTokenAddress;
    public String publicName;
    public Kind kind;
    public boolean isAlreadyWithdrawn;
    public long currency;
    public String tokenAddress;
    public String uuid;
    public long lastTimestamp;
    public FinancialReward[] rewards;

    /**
     * An unknown code gives Kind.Unknown.
     */
    public static Kind getKind(int value) {
        // Linear scan comparing each constant's private code: getKind(2) returns Campaign on the
        // third pass, and getKind(0) matches Unknown directly.
        for (Kind kind : Kind.values()) {
            if (kind.value == value) {
                return kind;
            }
        }
        return Kind.Unknown;
    }
}
