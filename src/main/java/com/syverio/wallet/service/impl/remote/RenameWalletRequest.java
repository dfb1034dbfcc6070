/*
 * Carries the new name; the wallet itself is chosen by the path.
 */
package com.syverio.wallet.service.impl.remote;

public class RenameWalletRequest {
    public String name;
}
