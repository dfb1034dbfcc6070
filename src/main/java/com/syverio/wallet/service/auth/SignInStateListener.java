/*
 * Registered through Auth.addSignInStateListener and given the new SignInState on each change.
 */
package com.syverio.wallet.service.auth;

public interface SignInStateListener {

    void onSignInStateChanged(SignInState state);
}
