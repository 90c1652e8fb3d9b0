/*
 * Compile-only stand-in for media3's SeekMap.Unseekable, used only by loader.TaskRunnable kind 6,
 * which nothing here constructs.
 */
package seek;

public class Unseekable implements SeekMap {
  public final long durationUs;

  public Unseekable(long durationUs) {
    this.durationUs = durationUs;
  }

  @Override
  public long getDurationUs() {
    return durationUs;
  }

  @Override
  public boolean isSeekable() {
    return false;
  }
}
