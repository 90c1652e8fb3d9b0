/*
 * Compile-only stand-in for media3's DefaultAnalyticsCollector.MediaPeriodQueueTracker, used by
 * DispatchTask2 kind 4 (a branch nothing constructs).
 */
package app.transport;

import app.media.Config;
import app.player.Track;
import com.google.common.collect.ImmutableList;

public final class TrackState {
  public Object tracks;
  public Object defaultTrack;
  public Object selectedTrack;
  public Object cache;
  public Object config;

  public static Object build(u.y_2 player, ImmutableList queue, Track playing, Config config) {
    return null;
  }

  public void apply(Object timeline) {
  }
}
