/*
 * Compile-only stand-in for media3's MediaSourceEventListener, used by DispatchTask2 kind 2 (a branch
 * nothing constructs).
 */
package app.player;

public interface TrackListener {
  void onTrackResult(int windowIndex, Track periodId, TrackResult data);
}
