/*
 * Returns an array of users, each reduced to a referral code and a real name.
 */
package com.syverio.wallet.service.impl.model;

public class SearchUserResponse {
    public User[] users;

    public static class User {
        public String referralCode;
        public String realName;
    }
}
