/*
 * Compile-only stand-in for datatransport's scheduled persist task, used by DispatchTask2 kind 3 (a
 * branch nothing constructs).
 */
package app.scheduler;

import app.transport.EventPayload;
import app.transport.EventSpec;

public final class EventTask {
  public EventTask(EventScheduler scheduler, EventSpec spec, EventPayload payload, int kind) {
  }
}
