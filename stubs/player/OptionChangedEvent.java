/*
 * Compile-only stand-in for media3's skip-silence-changed listener event, used only by
 * app.playback.TaskRunnable's default branch, which nothing in this tree constructs.
 */
package player;

public class OptionChangedEvent {
  public OptionChangedEvent(boolean enabled) {
  }
}
