/*
 * Compile-only stand-in for media3's HLS playlist-tracker listener (PlaylistEventListener), which
 * loader.LoadErrorHandler implements; nothing here constructs that handler.
 */
package loader;

import android.net.Uri;

import source.LoadAttempt;

public interface ErrorPolicy {
  boolean shouldRetry(Uri uri, LoadAttempt attempt, boolean context);

  void detach();
}
