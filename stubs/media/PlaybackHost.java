/*
 * Compile-only stand-in for media3's progressive media period (ProgressiveMediaPeriod), used only by
 * loader.TaskRunnable kind 6, which nothing here constructs.
 */
package media;

import seek.SeekMap;

public class PlaybackHost {
  public SeekMap seekMap;
  public Object marker;
  public long durationUs;
  public boolean isLive;
  public boolean prepared;
  public boolean released;
  public int state;
  public Listener listeners;

  public void refresh() {
  }

  /** Told the duration, seekability and liveness once the seek map is known. */
  public interface Listener {
    void notifyUpdate(long durationUs, boolean seekable, boolean live);
  }
}
