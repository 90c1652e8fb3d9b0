/*
 * Compile-only stand-in for a library owner with an index, used only by loader.TaskRunnable kind 10,
 * which nothing here constructs.
 */
package util;

public interface Indexed {
  int index();
}
