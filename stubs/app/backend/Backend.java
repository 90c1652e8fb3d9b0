/*
 * Compile-only stand-in for datatransport's TransportBackend, used by DispatchTask2 kind 3 (a branch
 * nothing constructs).
 */
package app.backend;

public interface Backend {
}
