/*
 * Compile-only stand-in for media3's Log.e as loader.TaskRunnable kind 12 calls it; nothing here
 * constructs that kind.
 */
package util;

public final class Assertions {
  public static void logError(String tag, String message, Throwable error) {
  }
}
