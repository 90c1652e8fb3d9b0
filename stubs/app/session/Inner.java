/*
 * Compile-only stand-in for media3's MediaSourceList, used by DispatchTask2 kind 5 (a branch nothing
 * constructs).
 */
package app.session;

import app.engine.Session;

public final class Inner {
  public Session sink;
}
