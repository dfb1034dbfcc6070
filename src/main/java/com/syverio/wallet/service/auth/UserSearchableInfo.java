/*
 * One match from Auth.searchUser, delivered in SearchUserResult.infos.
 */
package com.syverio.wallet.service.auth;

public class UserSearchableInfo {
    public String referralCode;
    public String realName;
}
