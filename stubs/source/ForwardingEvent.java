/*
 * Compile-only stand-in for a media3 analytics event built by loader.TaskRunnable kind 8, which
 * nothing here constructs.
 */
package source;

import analytics.EventTime;
import engine.PlayerMessage;

public class ForwardingEvent {
  public final EventTime eventTime;
  public final PlayerMessage message;
  public final int id;

  public ForwardingEvent(EventTime eventTime, PlayerMessage message, int id) {
    this.eventTime = eventTime;
    this.message = message;
    this.id = id;
  }
}
