/*
 * Compile-only stand-in for media3's AudioRendererEventListener.EventDispatcher as
 * app.playback.TaskRunnable's default branch names it; nothing in this tree constructs that branch.
 */
package media;

public class PlayerControl {
  public Owner owner;

  /** Stands in for the dispatcher's listener, which holds the player. */
  public static class Owner {
    public player.PlayerCore core;
  }
}
