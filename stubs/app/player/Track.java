/*
 * Compile-only stand-in for media3's MediaPeriodId, used by DispatchTask2 kinds 2, 4 and 5 (branches
 * nothing constructs).
 */
package app.player;

public final class Track {
}
