// Stand-in for media3 MediaSource.MediaPeriodId: a periodUid.
package G;

public final class D_2 {
    public final Object a;

    public D_2(Object periodUid) {
        this.a = periodUid;
    }

    /** Read only by loader.TaskRunnable kind 11; no ads here. */
    public boolean isAd() {
        return false;
    }
}
