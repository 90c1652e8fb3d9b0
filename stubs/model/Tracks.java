/*
 * Compile-only stand-in for the media3 value loader.TaskRunnable kind 7 passes on; nothing here
 * constructs that kind.
 */
package model;

public class Tracks {
}
