// Stand-in for media3 PlaybackInfo: a timeline, b period id, e playback state, f playback error,
// i track selector result, r position (us); g copyWithPlaybackState.
package u;

public final class V_2 {
    public final n.Q_2 a;
    public final G.D_2 b;
    public final int e;
    public final n.H_2 f;
    public final J.TrackSelectorResult i;
    public final long r;
    /** Read only by loader.TaskRunnable kind 11 (requestedContentPositionUs). */
    public long contentPositionUs;

    public V_2(n.Q_2 timeline, G.D_2 periodId, int playbackState, n.H_2 error, J.TrackSelectorResult tracks, long positionUs) {
        this.a = timeline;
        this.b = periodId;
        this.e = playbackState;
        this.f = error;
        this.i = tracks;
        this.r = positionUs;
    }

    public V_2 g(int playbackState) {
        return new V_2(a, b, playbackState, f, i, r);
    }
}
