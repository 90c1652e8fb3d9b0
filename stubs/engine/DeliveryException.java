/*
 * Compile-only stand-in for media3's ExoPlaybackException as loader.TaskRunnable kind 12 catches it;
 * nothing here constructs that kind.
 */
package engine;

public class DeliveryException extends Exception {
}
