/*
 * Empty result type; a successful call carries no data.
 */
package com.syverio.wallet.service.auth.results;

public class RegisterPubkeyResult {
}
