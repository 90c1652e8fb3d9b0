/*
 * Compile-only stand-in for media3's MediaLoadData, used by DispatchTask2 kind 2 (a branch nothing
 * constructs).
 */
package app.player;

public final class TrackResult {
}
