/*
 * Compile-only stand-in for a media3 video-sink listener holder, used only by loader.TaskRunnable
 * kind 14, which nothing here constructs.
 */
package binding;

public class Holder {
  public Object host;
}
