/*
 * Returns a primitive userId with a userToken, k2appPub and pinToken string.
 */
package com.syverio.wallet.service.impl.model;

public class SignInResponse {
    public long userId;
    public String userToken;
    public String k2appPub;
    public String pinToken;
}
