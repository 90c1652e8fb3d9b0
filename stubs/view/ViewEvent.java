/*
 * Compile-only stand-in for media3's VideoSize as loader.TaskRunnable kind 14 names it; nothing here
 * constructs that kind.
 */
package view;

public class ViewEvent {
}
