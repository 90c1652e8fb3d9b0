/*
 * Compile-only stand-in for datatransport's SynchronizationGuard, used by DispatchTask2 kind 3 (a
 * branch nothing constructs).
 */
package app.queue;

import app.scheduler.EventTask;

public class TaskQueue {
  public void enqueue(EventTask task) {
  }
}
