// Stand-in for media3 DrmSessionEventListener: A onDrmSessionAcquired.
package z;

public interface m_2 {
    void A(int windowIndex, G.D_2 mediaPeriodId, int state);
}
