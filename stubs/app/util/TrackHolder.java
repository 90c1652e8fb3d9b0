/*
 * Compile-only stand-in for Guava's ImmutableList.Builder as media3 shades it, used by DispatchTask2
 * kind 4 (a branch nothing constructs).
 */
package app.util;

public final class TrackHolder {
  public Tracks build() {
    return new Tracks();
  }
}
