// Stand-in for media3 TrackSelectionOverride: a the media track group, and the chosen track.
package n;

public final class T_2 {
    public final S_2 a;
    public final int trackIndex;

    public T_2(S_2 group, int trackIndex) {
        this.a = group;
        this.trackIndex = trackIndex;
    }
}
