/*
 * Compile-only stand-in for media3's LoadErrorHandlingPolicy fallback choice, called only by
 * loader.LoadErrorHandler, which nothing here constructs. It chooses no fallback.
 */
package retry;

import policy.Decision;
import policy.LoadInfo;
import source.LoadAttempt;

public final class RetryPolicy {
  public static Decision choose(LoadInfo info, LoadAttempt attempt) {
    return null;
  }
}
