/*
 * Compile-only stand-in for datatransport's TransportBackend.decorate, used by DispatchTask2 kind 3
 * (a branch nothing constructs).
 */
package app.codec;

import app.backend.Backend;
import app.transport.EventPayload;

public class BackendCodec implements Backend {
  public EventPayload encode(EventPayload payload) {
    return payload;
  }
}
