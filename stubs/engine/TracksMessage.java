/*
 * Compile-only stand-in for the media3 listener event built by loader.TaskRunnable kind 7, which
 * nothing here constructs.
 */
package engine;

import model.Tracks;

public class TracksMessage {
  public TracksMessage(Tracks tracks) {
  }
}
