// Stand-in for media3 ExoPlayerImplInternal.SeekPosition.
package u;

public final class D_2 {
    public D_2(n.Q_2 timeline, int windowIndex, long windowPositionUs) {
    }
}
