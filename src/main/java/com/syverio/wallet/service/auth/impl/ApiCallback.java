/*
 * Base of the auth calls' Retrofit callbacks. Each subclass turns the backend body R into the
 * public result T in onSuccess and hands it on, while this class owns the error path.
 */
package com.syverio.wallet.service.auth.impl;

import com.syverio.wallet.service.api.Callback;
import com.syverio.wallet.service.util.MainThread;
import com.syverio.wallet.service.util.SyverioLog;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Hands a backend answer on to the caller's callback on the main thread: a 2xx body to onSuccess,
 * any other status as the error ErrorCodes.parseError makes of its body, and a failed call as its
 * exception.
 */
abstract class ApiCallback<R, T> implements retrofit2.Callback<R> {

    private final Callback<T> callback;

    ApiCallback(Callback<T> callback) {
        this.callback = callback;
    }

    protected abstract void onSuccess(R response);

    @Override
    public void onResponse(Call<R> call, Response<R> response) {
        if (response.isSuccessful()) {
            R body = response.body();
            // A successful response with an empty body still reaches onSuccess, with null.
            MainThread.post(() -> onSuccess(body));
            return;
        }

        // Stays null when there is no error body or reading it fails, so parseError then gets null
        // together with the status code.
        String bodyString = null;
        try {
            if (response.errorBody() != null) {
                bodyString = response.errorBody().string();
            }
        } catch (IOException e) {
            SyverioLog.error("ApiCallback", "Reading error body failed", e);
        }
        MainThread.postError(callback, ErrorCodes.parseError(bodyString, response.code()));
    }

    @Override
    public void onFailure(Call<R> call, Throwable t) {
        // Network and conversion failures reach onError unchanged, without any SDK error code.
        MainThread.postError(callback, t);
    }
}
