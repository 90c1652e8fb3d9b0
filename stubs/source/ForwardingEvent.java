/*
 * Compile-only stand-in for a media3 analytics event built by loader.TaskRunnable kind 8, which
 * nothing here constructs.
 */
package source;

import analytics.EventTime;
import engine.PlayerMessage;

public class ForwardingEvent {
  public ForwardingEvent(EventTime eventTime, PlayerMessage message, int id) {
  }
}
