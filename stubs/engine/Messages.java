/*
 * Compile-only stand-in for media3's listener set of the player, sent through only by
 * loader.TaskRunnable kind 7, which nothing here constructs.
 */
package engine;

public class Messages {
  public void send(int event, Object message) {
  }
}
