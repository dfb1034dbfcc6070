/*
 * Fields read from a backend error body, matching the arguments of ApiErrorImpl's constructor.
 */
package com.syverio.wallet.service.auth.impl;

/**
 * The error body of the backend: {"code":…,"message":…,"detail":…}.
 */
class ErrorResponse {
    String message;
    int code;
    String detail;
}
