/*
 * Compile-only stand-in for media3's DRM session manager as loader.TaskRunnable's default kind
 * reads it; nothing here constructs that kind.
 */
package session;

import android.os.Looper;

import java.util.Collection;

import model.Message;

public class Manager {
  public int count;
  public Looper looper;
  public Collection pending;

  public Object createHandler(Looper looper, Object callback, Message message, boolean placeholder) {
    return null;
  }
}
