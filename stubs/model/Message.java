/*
 * Compile-only stand-in for media3's Format as loader.TaskRunnable's default kind names it; nothing
 * here constructs that kind.
 */
package model;

public class Message {
}
