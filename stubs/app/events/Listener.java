/*
 * Compile-only stand-in for a library event listener, used by DispatchTask2's default branch
 * (nothing constructs it).
 */
package app.events;

public interface Listener {
  void onEvent(int code, Object payload, Exception error);
}
