/*
 * Compile-only stand-in for media3's ExoPlayerImpl.MediaSourceHolderSnapshot as loader.TaskRunnable
 * kind 11 writes it. Kind 11 comes only while an ad plays, which the engine stand-in never does.
 */
package engine;

public class PeriodHolder {
  public n.Q_2 timeline;
}
