/*
 * Compile-only stand-in for a media3 renderer event dispatcher (its listener and handler), used only
 * by loader.TaskRunnable kinds 7, 8, 13 and 14, which nothing here constructs.
 */
package events;

import android.os.Handler;

import engine.ClientHandle;

public class PlayerHandle {
  public ClientHandle clientHandle;
  public Handler handler;
}
