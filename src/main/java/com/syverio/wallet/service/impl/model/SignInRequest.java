/*
 * Carries an account, a password and a free-form string map of extra parameters.
 */
package com.syverio.wallet.service.impl.model;

import java.util.Map;

public class SignInRequest {
    public String account;
    public String password;
    public Map<String, String> params;
}
