/*
 * Compile-only stand-in for media3's SeekMap, used only by loader.TaskRunnable kind 6, which
 * nothing here constructs.
 */
package seek;

public interface SeekMap {
  long getDurationUs();

  boolean isSeekable();
}
