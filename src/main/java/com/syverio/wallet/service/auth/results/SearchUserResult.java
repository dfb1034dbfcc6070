/*
 * The matches from Auth.searchUser, one UserSearchableInfo per match.
 */
package com.syverio.wallet.service.auth.results;

import com.syverio.wallet.service.auth.UserSearchableInfo;

public class SearchUserResult {
    public UserSearchableInfo[] infos;
}
