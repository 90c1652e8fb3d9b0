/*
 * Compile-only stand-in for media3's decoder counters as loader.TaskRunnable kinds 8 and 13 name
 * them; nothing here constructs those kinds.
 */
package engine;

public class PlayerMessage {
}
