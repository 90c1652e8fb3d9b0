/*
 * Compile-only stand-in for datatransport's TransportScheduleCallback, taken by DispatchTask2's
 * unused kind 3 constructor.
 */
package app.support;

public final class Options {
}
