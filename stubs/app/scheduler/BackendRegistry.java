/*
 * Compile-only stand-in for datatransport's BackendRegistry, used by DispatchTask2 kind 3 (a branch
 * nothing constructs).
 */
package app.scheduler;

import app.backend.Backend;

public final class BackendRegistry {
  public Backend lookup(String name) {
    return null;
  }
}
