/*
 * Compile-only stand-in for media3's analytics collector, used only by loader.TaskRunnable kinds 8
 * and 13, which nothing here constructs.
 */
package analytics;

import media.PeriodId;

public class AnalyticsCollector {
  public Player player;

  public EventTime createEventTime(PeriodId period) {
    return new EventTime();
  }

  public void notifyEvent(EventTime eventTime, int event, Object payload) {
  }

  /** The collector's view of the player's period queue. */
  public static class Player {
    public Object currentPeriod;
  }
}
