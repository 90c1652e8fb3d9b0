/*
 * Compile-only stand-in for media3's MediaSourceList.ForwardingEventListener, used by DispatchTask2
 * kind 5 (a branch nothing constructs).
 */
package app.session;

public final class Wrapper {
  public Object inner;
}
