/*
 * Enum of token standards. getTokenStandard resolves an exact, case-sensitive constant name
 * through valueOf, and a null name throws NullPointerException.
 */
package com.syverio.wallet.service.wallet.results;

public enum TokenStandard {
    ERC20,
    ERC721,
    ERC1155,
    SPL;

    /**
     * Throws IllegalArgumentException for a name that is no constant here.
     */
    public static TokenStandard getTokenStandard(String name) {
        return valueOf(name);
    }
}
