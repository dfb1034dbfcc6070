/*
 * Has one method per outcome: onResult receives the call's own result type, and onError receives
 * the failure.
 */
package com.syverio.wallet.service.api;

/**
 * Receives the answer of an SDK call on the main thread: either the result or the error that
 * ended the call.
 */
public interface Callback<T> {

    void onResult(T result);

    void onError(Throwable error);
}
