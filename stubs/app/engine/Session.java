/*
 * Compile-only stand-in for media3's analytics collector (player, period queue tracker, and the
 * error sink of a forwarding event listener), used by DispatchTask2 kinds 4 and 5 (branches nothing
 * constructs).
 */
package app.engine;

import app.player.Track;
import app.transport.TrackState;

public final class Session {
  public u.y_2 host;
  public TrackState state;

  public void onFailed(Integer code, Track track, Exception error) {
  }
}
