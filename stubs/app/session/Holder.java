/*
 * Compile-only stand-in for media3's analytics collector holder, used by DispatchTask2 kind 4 (a
 * branch nothing constructs).
 */
package app.session;

import app.engine.Session;

public final class Holder {
  public Session session;
}
