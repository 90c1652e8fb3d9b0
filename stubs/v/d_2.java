// Stand-in for media3 DefaultAnalyticsCollector (no analytics listeners here): p isSeeking,
// J generateCurrentPlayerMediaPeriodEventTime, O sendEvent, A onDrmSessionAcquired.
package v;

public final class d_2 {
    public boolean p;

    public a J() {
        return new a();
    }

    public void O(a eventTime, int eventFlag, Object event) {
    }

    public void A(int windowIndex, G.D_2 mediaPeriodId, int state) {
    }
}
