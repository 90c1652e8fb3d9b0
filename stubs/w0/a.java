/*
 * Compile-only stand-in for an unidentified library class whose posted callback DispatchTask kind 4
 * runs; nothing here constructs that kind.
 */
package w0;

import java.io.Serializable;

public class a {
  public Sink b;

  /** The callback's receiver. */
  public interface Sink {
    void j(int id, Serializable value);
  }
}
