/*
 * Compile-only stand-in for media3's ExoPlayerImpl.ComponentListener (it reaches the player), used
 * only by loader.TaskRunnable kinds 7, 8 and 13, which nothing here constructs.
 */
package engine;

public class ClientHandle {
  public u.y_2 engine;
}
