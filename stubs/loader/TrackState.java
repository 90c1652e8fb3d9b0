/*
 * Compile-only stand-in for media3's HLS playlist tracker per-playlist state (MediaPlaylistBundle),
 * used only by loader.TaskRunnable kind 0 and loader.LoadErrorHandler, which nothing here constructs.
 */
package loader;

import android.net.Uri;

public class TrackState {
  public boolean loading;
  public long excludeUntilMs;

  public void startLoad(Uri uri) {
  }

  public static void exclude(TrackState state, long durationMs) {
  }
}
