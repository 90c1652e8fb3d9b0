// Stand-in for media3 AnalyticsListener.EventTime.
package v;

public final class a {
}
