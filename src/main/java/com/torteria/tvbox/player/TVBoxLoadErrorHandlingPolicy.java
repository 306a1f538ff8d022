/*
 * Changes the media3 load error policy. super(2) sets a minimum retry count of 2. HTTP 401, 403
 * and 500 responses are never retried. Among HTTP response errors, only those three codes are
 * eligible for fallback.
 */
package com.torteria.tvbox.player;

import androidx.media3.common.C;
import androidx.media3.datasource.HttpDataSource;
import androidx.media3.exoplayer.upstream.DefaultLoadErrorHandlingPolicy;
import androidx.media3.exoplayer.upstream.LoadErrorHandlingPolicy;

import java.io.IOException;

public class TVBoxLoadErrorHandlingPolicy extends DefaultLoadErrorHandlingPolicy {
  public TVBoxLoadErrorHandlingPolicy() { super(2); }

  @Override public final long getRetryDelayMsFor(final LoadErrorHandlingPolicy.LoadErrorInfo info) {
    final var result = super.getRetryDelayMsFor(info);
    // TIME_UNSET means no retry, so a failure the default policy already gave up on stays that
    // way.
    if (result == C.TIME_UNSET) return C.TIME_UNSET;

    if (info.exception instanceof HttpDataSource.InvalidResponseCodeException) {
      final var exception = (HttpDataSource.InvalidResponseCodeException) info.exception;
      // Authorization and server errors are not retried
      if ((exception.responseCode == 401) || (exception.responseCode == 403) || (exception.responseCode == 500)) return C.TIME_UNSET;
    }

    return result;
  }

  @Override public final boolean isEligibleForFallback(final IOException exception) {
    final var result = super.isEligibleForFallback(exception);
    if (!result) return false;

    // Other HTTP codes such as 404 return false here even when the default would fall back;
    // non-HTTP errors keep the default answer.
    if (exception instanceof HttpDataSource.InvalidResponseCodeException) {
      final var httpException = (HttpDataSource.InvalidResponseCodeException) exception;
      return (httpException.responseCode == 401) || (httpException.responseCode == 403) || (httpException.responseCode == 500);
    }

    return result;
  }
}
