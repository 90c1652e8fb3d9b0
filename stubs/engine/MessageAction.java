/*
 * Compile-only stand-in for a media3 analytics event built by loader.TaskRunnable kind 13, which
 * nothing here constructs.
 */
package engine;

public class MessageAction {
  public MessageAction(int id) {
  }
}
