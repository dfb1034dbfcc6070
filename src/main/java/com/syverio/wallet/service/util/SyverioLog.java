/*
 * Wraps android.util.Log behind a fixed switch. Each level method (info, debug, warn, error)
 * returns at once unless isLoggingEnabled is true. When it is true, the method prefixes the tag
 * through formatTag and picks the Log overload by whether a Throwable was given. The two-argument
 * forms pass null as the Throwable, and isTraceEnabled and isVerboseEnabled are hard-coded false.
 */
package com.syverio.wallet.service.util;

import android.util.Log;

import java.util.Locale;

public final class SyverioLog {

  /**
   * Public and not final, so any caller can reassign it; formatTag reads the current value on
   * every call.
   */
  public static String TAG_PREFIX = "<WALLET>";

  public static boolean isTraceEnabled() {
    return false;
  }

  public static boolean isVerboseEnabled() {
    return false;
  }

  public static boolean isLoggingEnabled() {
    // Always false, so every log method below returns without writing anything. CryptoUtil
    // failures are still thrown, just never logged.
    return false;
  }

  public static String formatTag(final String tag) {
    // For example, the tag "CryptoUtil" becomes "<WALLET> CryptoUtil".
    return String.format(Locale.getDefault(), "%s %s", TAG_PREFIX, tag);
  }

  public static void info(final String tag, final String msg) {
    info(tag, msg, null);
  }

  public static void info(final String tag, final String msg, final Throwable throwable) {

    if (!isLoggingEnabled()) {
      return;
    }

    // A null throwable selects the two-argument Log overload, so no stack trace is attached.
    if (throwable != null) {
      Log.i(formatTag(tag), msg, throwable);
    } else {
      Log.i(formatTag(tag), msg);
    }
  }

  public static void debug(final String tag, final String msg) {
    debug(tag, msg, null);
  }

  public static void debug(final String tag, final String msg, final Throwable throwable) {

    if (!isLoggingEnabled()) {
      return;
    }

    if (throwable != null) {
      Log.d(formatTag(tag), msg, throwable);
    } else {
      Log.d(formatTag(tag), msg);
    }
  }

  public static void warn(final String tag, final String msg) {
    warn(tag, msg, null);
  }

  public static void warn(final String tag, final String msg, final Throwable throwable) {

    if (!isLoggingEnabled()) {
      return;
    }

    if (throwable != null) {
      Log.w(formatTag(tag), msg, throwable);
    } else {
      Log.w(formatTag(tag), msg);
    }
  }

  public static void error(final String tag, final String msg) {
    error(tag, msg, null);
  }

  public static void error(final String tag, final String msg, final Throwable throwable) {

    if (!isLoggingEnabled()) {
      return;
    }

    if (throwable != null) {
      Log.e(formatTag(tag), msg, throwable);
    } else {
      Log.e(formatTag(tag), msg);
    }
  }

}
