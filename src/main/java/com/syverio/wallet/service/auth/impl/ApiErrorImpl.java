/*
 * An Error built from a backend error body's message, code and optional detail, the same fields as
 * ErrorResponse. With the two-argument constructor, getDetail returns null.
 */
package com.syverio.wallet.service.auth.impl;

import com.syverio.wallet.service.api.Error;

class ApiErrorImpl extends Error {

    private final int code;
    private final String detail;

    ApiErrorImpl(String message, int code) {
        this(message, code, null);
    }

    ApiErrorImpl(String message, int code, String detail) {
        super(message);
        this.code = code;
        this.detail = detail;
    }

    @Override
    public int getCode() {
        return code;
    }

    public String getDetail() {
        return detail;
    }
}
