/*
 * Compile-only stand-in for the media3 event-dispatch runnable that loader.TaskRunnable kind 14
 * posts; nothing here constructs that kind.
 */
package view;

import events.PlayerHandle;

public final class DispatchRunnable implements Runnable {
  public DispatchRunnable(PlayerHandle handle, ViewEvent event, int kind) {
  }

  @Override
  public void run() {
  }
}
