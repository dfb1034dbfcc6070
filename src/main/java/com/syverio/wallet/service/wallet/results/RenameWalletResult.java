/*
 * Has no fields, so a successful answer carries nothing beyond its arrival.
 */
package com.syverio.wallet.service.wallet.results;

public class RenameWalletResult {
}
