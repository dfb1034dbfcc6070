/*
 * Body of POST v1/action-token: an int type plus a message string.
 */
package com.syverio.wallet.service.impl.remote;

public class ActionTokenRequest {
    public int type;
    public String message;
}
