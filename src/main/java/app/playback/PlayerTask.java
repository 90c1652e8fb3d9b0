/*
 * Runs one of three steps on a NovaPlayer and a specific AvosMediaPlayer: action 0 and the default
 * both apply the subtitle delay, and action 1 refreshes the engine's track list. The two-argument
 * constructor always builds action 1.
 */
package app.playback;

import com.archos.medialib.AvosMediaPlayer;

public final class PlayerTask implements Runnable {
    public final int action;
    public final NovaPlayer engine;
    public final AvosMediaPlayer player;

    public PlayerTask(NovaPlayer engine, AvosMediaPlayer player) {
        this.action = 1;
        this.engine = engine;
        this.player = player;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.action) {
            case 0:
                AvosMediaPlayer avosMediaPlayer = this.player;
                NovaPlayer novaPlayer = this.engine;
                try {
                    // The delay is the negation of subAheadMs, so a subAheadMs of 500 sets -500;
                    // engine errors are swallowed.
                    avosMediaPlayer.setSubtitleDelay(-novaPlayer.subAheadMs);
                } catch (Throwable ignored) {
                }
                break;
            case 1:
                NovaPlayer trackPlayer = this.engine;
                AvosMediaPlayer current = trackPlayer.player;
                AvosMediaPlayer expected = this.player;
                // This identity check skips the refresh when the player was replaced after the
                // task was posted.
                if (current == expected) {
                    trackPlayer.refreshTracks(expected);
                }
                break;
            default:
                AvosMediaPlayer delayedPlayer = this.player;
                NovaPlayer delayEngine = this.engine;
                try {
                    delayedPlayer.setSubtitleDelay(-delayEngine.subAheadMs);
                } catch (Throwable ignored) {
                }
                break;
        }
    }

    public PlayerTask(AvosMediaPlayer player, NovaPlayer engine, int action) {
        this.action = action;
        this.player = player;
        this.engine = engine;
    }
}
