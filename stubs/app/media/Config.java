/*
 * Compile-only stand-in for media3's Timeline.Period, used by DispatchTask2 kind 4 (a branch nothing
 * constructs).
 */
package app.media;

public final class Config {
}
