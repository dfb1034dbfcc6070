/*
 * Backend answer that carries a single action token string.
 */
package com.syverio.wallet.service.impl.model;

public class ActionTokenResponse {
    public String actionToken;
}
