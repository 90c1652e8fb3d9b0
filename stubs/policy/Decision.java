/*
 * Compile-only stand-in for media3's LoadErrorHandlingPolicy.FallbackSelection, read only by
 * loader.LoadErrorHandler, which nothing here constructs.
 */
package policy;

public class Decision {
  public int type;
  public long delayMs;
}
