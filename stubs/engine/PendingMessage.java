/*
 * Compile-only stand-in for media3's PlayerMessage, delivered only by loader.TaskRunnable kind 12,
 * which nothing here constructs.
 */
package engine;

public class PendingMessage {
  public Target target;
  public int messageType;
  public Object messageBody;

  public void markDelivered(boolean processed) {
  }

  /** The message's target. */
  public interface Target {
    void deliver(int messageType, Object messageBody) throws DeliveryException;
  }
}
