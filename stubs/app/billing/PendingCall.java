/*
 * Compile-only stand-in for media3's MediaSourceEventListener.EventDispatcher (window index and
 * period id), used by DispatchTask2 kind 2 (a branch nothing constructs).
 */
package app.billing;

public final class PendingCall {
  public int index;
  public Object track;
}
