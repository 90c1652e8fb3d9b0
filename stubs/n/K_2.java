// Stand-in for media3 Player.Listener: G onVideoSizeChanged, I onIsPlayingChanged, c onPlaybackStateChanged,
// m onPlayerError, p onRenderedFirstFrame, s onCues, t onTracksChanged.
package n;

public interface K_2 {
    default void G(b0_2 videoSize) {}
    default void I(boolean isPlaying) {}
    default void c(int playbackState) {}
    default void m(H_2 error) {}
    default void p() {}
    default void s(p.c_2 cueGroup) {}
    default void t(Y_2 tracks) {}
}
