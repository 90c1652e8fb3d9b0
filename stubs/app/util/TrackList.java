/*
 * Compile-only stand-in for Guava's ImmutableList.copyOf as media3 shades it, used by DispatchTask2
 * kind 4 (a branch nothing constructs).
 */
package app.util;

public final class TrackList {
  public static TrackList copyOf(Tracks tracks) {
    return new TrackList();
  }
}
