/*
 * Compile-only stand-in for media3's ExoPlayerImpl as app.playback.TaskRunnable's default branch
 * names it (skip-silence flag and listener set); nothing in this tree constructs that branch.
 */
package player;

public class PlayerCore {
  public boolean optionEnabled;
  public Listeners listeners;

  /** Stands in for media3's ListenerSet. */
  public static class Listeners {
    public void sendEvent(int event, Object value) {
    }
  }
}
