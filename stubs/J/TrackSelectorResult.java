// Stand-in for media3 TrackSelectorResult: d the tracks with their selected flags; video the selected
// video format (null when none).
package J;

public final class TrackSelectorResult {
    public final n.Y_2 d;
    public final n.q_2 video;

    public TrackSelectorResult(n.Y_2 tracks, n.q_2 video) {
        this.d = tracks;
        this.video = video;
    }
}
