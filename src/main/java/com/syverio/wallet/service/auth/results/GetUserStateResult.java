/*
 * Wraps the UserState that Auth.getUserState delivers to onResult.
 */
package com.syverio.wallet.service.auth.results;

import com.syverio.wallet.service.auth.UserState;

public class GetUserStateResult {
    public UserState userState;
}
