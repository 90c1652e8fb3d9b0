// Stand-in for media3 ExoPlayerImplInternal.SeekPosition.
package u;

public final class D_2 {
    public final n.Q_2 timeline;
    public final int windowIndex;
    public final long windowPositionUs;

    public D_2(n.Q_2 timeline, int windowIndex, long windowPositionUs) {
        this.timeline = timeline;
        this.windowIndex = windowIndex;
        this.windowPositionUs = windowPositionUs;
    }
}
