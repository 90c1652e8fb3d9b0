/*
 * Compile-only stand-in for a library event (code and payload), used by DispatchTask2's default
 * branch (nothing constructs it).
 */
package app.events;

public final class Event {
  public int code;
  public Object payload;
}
