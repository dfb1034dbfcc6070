/*
 * Runs work on the Android main thread through one Handler bound to the main Looper; postError
 * wraps a callback's onError so it runs there. Null callbacks or runnables are dropped silently.
 */
package com.syverio.wallet.service.util;

import android.os.Handler;
import android.os.Looper;

import com.syverio.wallet.service.api.Callback;

public class MainThread {

  // Cache handler for reuse
  private static Handler mainHandler = null;

  /**
   * Created on first use and reused for every later post.
   */
  private static Handler getMainHandler() {
    if (mainHandler == null) {
      mainHandler = new Handler(Looper.getMainLooper());
    }
    return mainHandler;
  }

  public static void postError(final Callback callback, final Throwable throwable) {
    if (callback == null) {
      return;
    }

    post(() -> callback.onError(throwable));
  }

  public static void post(final Runnable runnable) {

    if (runnable == null) {
      return;
    }

    final Handler mainHandler = getMainHandler();
    if (mainHandler == null) {
      // should not happen
      return;
    }

    mainHandler.post(runnable);
  }
}
