/*
 * Compile-only stand-in for media3's HLS playlist tracker (DefaultHlsPlaylistTracker), read only by
 * loader.LoadErrorHandler, which nothing here constructs.
 */
package loader;

import java.util.Collection;
import java.util.List;
import java.util.Map;

public class Tracker {
  public Object pendingPlaylist;
  public Playlist playlist;
  public Map states;
  public Collection listeners;

  /** The multivariant playlist: only its variant list is read. */
  public static class Playlist {
    public List variants;
  }
}
