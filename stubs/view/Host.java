/*
 * Compile-only stand-in for media3's video renderer as loader.TaskRunnable kind 14 reads it; nothing
 * here constructs that kind.
 */
package view;

import events.PlayerHandle;

public class Host {
  public PlayerHandle playerHandle;
}
