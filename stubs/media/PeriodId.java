/*
 * Compile-only stand-in for media3's MediaPeriodId as loader.TaskRunnable kinds 8 and 13 name it;
 * nothing here constructs those kinds.
 */
package media;

public class PeriodId {
}
