// Stand-in for media3 ExoPlayerImpl's playback info update listener: h the player it updates.
package u;

public final class PlaybackInfoUpdateListener {
    public final y_2 h;

    PlaybackInfoUpdateListener(y_2 player) {
        this.h = player;
    }
}
