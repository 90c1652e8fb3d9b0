/*
 * Compile-only stand-in for Guava's ImmutableList as media3 shades it, used by DispatchTask2 kind 4
 * (a branch nothing constructs).
 */
package app.util;

public class Tracks {
  public boolean isEmpty() {
    return true;
  }

  public Object get(int index) {
    return null;
  }
}
