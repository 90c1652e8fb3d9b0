/*
 * Compile-only stand-in for datatransport's DefaultScheduler, used by DispatchTask2 kind 3 and its
 * unused constructor (nothing constructs them).
 */
package app.scheduler;

import java.util.logging.Logger;

public final class EventScheduler {
  public static final Logger log = Logger.getLogger("EventScheduler");
  public BackendRegistry backends;
  public Object executor;
}
