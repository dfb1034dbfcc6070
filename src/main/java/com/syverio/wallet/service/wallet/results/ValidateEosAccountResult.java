/*
 * Two flags that the tests show can differ: a name can be valid yet not exist.
 */
package com.syverio.wallet.service.wallet.results;

public class ValidateEosAccountResult {
    public boolean valid;
    public boolean exist;
}
