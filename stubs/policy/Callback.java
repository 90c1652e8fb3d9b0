/*
 * Compile-only stand-in for a library callback, used only by loader.TaskRunnable kind 10, which
 * nothing here constructs.
 */
package policy;

public interface Callback {
  void onResult(int index);
}
