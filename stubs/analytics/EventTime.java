/*
 * Compile-only stand-in for media3's AnalyticsListener.EventTime, used only by loader.TaskRunnable
 * kinds 8 and 13, which nothing here constructs.
 */
package analytics;

public class EventTime {
}
