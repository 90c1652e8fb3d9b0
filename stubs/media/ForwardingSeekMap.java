/*
 * Compile-only stand-in for media3's forwarding seek map that keeps a known duration, used only by
 * loader.TaskRunnable kind 6, which nothing here constructs.
 */
package media;

import seek.SeekMap;

public class ForwardingSeekMap implements SeekMap {
  public final PlaybackHost host;
  public final SeekMap inner;

  public ForwardingSeekMap(PlaybackHost host, SeekMap inner) {
    this.host = host;
    this.inner = inner;
  }

  @Override
  public long getDurationUs() {
    return host.durationUs;
  }

  @Override
  public boolean isSeekable() {
    return inner.isSeekable();
  }
}
