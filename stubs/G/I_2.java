// Stand-in for media3 MediaSourceEventListener: H one of its per-period events.
package G;

public interface I_2 {
    void H(int windowIndex, D_2 mediaPeriodId, z_2 mediaLoadData);
}
