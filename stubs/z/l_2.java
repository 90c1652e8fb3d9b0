// Stand-in for media3 DrmSessionEventListener.EventDispatcher: a windowIndex, b mediaPeriodId.
package z;

public final class l_2 {
    public int a;
    public G.D_2 b;
}
