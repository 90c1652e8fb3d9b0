/*
 * Compile-only stand-in for media3's PlaylistTimeline as loader.TaskRunnable kind 11 reads it (its
 * child timelines). Kind 11 comes only while an ad plays, which the engine stand-in never does.
 */
package engine;

public abstract class TimelineSnapshot extends n.Q_2 {
  public n.Q_2[] periods;
}
