/*
 * Compile-only stand-in for datatransport's TransportContext, used by DispatchTask2 kind 3 (a branch
 * nothing constructs).
 */
package app.transport;

public final class EventSpec {
  public String backend;
}
