/*
 * Bundles four small steps keyed by action: 0 seeks an AvosMediaPlayer, 1 marks a NovaPlayer as
 * playing after start succeeded, 2 releases a TileController tile, and any other value handles
 * an audio focus change for a u.b target. positionMs holds a different integer for each: a seek
 * position, a generation number, a tile index, or a focus change code. The target's type
 * must match the action, or the cast throws.
 */
package app.playback;

import android.net.wifi.WifiManager;
import android.util.Log;

import com.archos.medialib.AvosMediaPlayer;

public final class MiscTask implements Runnable {
    public final int action;
    public final Object target;
    public final int positionMs;

    public MiscTask(int positionMs, int action, Object target) {
        this.action = action;
        this.target = target;
        this.positionMs = positionMs;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.action) {
            case 0:
                AvosMediaPlayer avosMediaPlayer = (AvosMediaPlayer) this.target;
                int seekMs = this.positionMs;
                try {
                    // Seek failures are only logged; no playback state changes.
                    avosMediaPlayer.seekTo(seekMs);
                } catch (Throwable error) {
                    Log.w("AquaPlay", "nova seek: " + error);
                }
                break;
            case 1:
                int generation = this.positionMs;
                NovaPlayer novaPlayer = (NovaPlayer) this.target;
                // Only the generation that started playback can report it; if a stop or shutdown
                // raised the generation in the meantime, this task does nothing, so a stale start
                // cannot report playing.
                if (generation == novaPlayer.generation) {
                    WifiManager.WifiLock wifiLock = novaPlayer.wifiLock;
                    if (wifiLock != null) {
                        // The lock taken here is released by NovaPlayer.release() or by
                        // NovaEventListener.onCompletion while it is held.
                        wifiLock.acquire();
                    }
                    novaPlayer.playing = true;
                    novaPlayer.setState("playing");
                    // The listener receives "buffered" and then "playing", both with an empty
                    // payload.
                    novaPlayer.listener.combine("buffered", "");
                    novaPlayer.listener.combine("playing", "");
                }
                break;
            case 2:
                ((TileController) this.target).releaseTile(this.positionMs);
                break;
            default:
                // audio focus change
                u.c_2 focusManager = ((u.b) this.target).b;
                int focusChange = this.positionMs;
                // Trace: -2 calls F with 0 and stores 2 through b, -1 calls F with -1 and then
                // a(), -3 only stores 3, and 1 stores 1 and then calls F with 1; any other code is
                // logged as unknown. F's second argument is 2 when n() is true and 1 otherwise.
                if (focusChange == -3 || focusChange == -2 || focusChange == -1) {
                    if (focusChange != -2) {
                        if (focusChange == -1) {
                            u.v_2 focusListener = focusManager.c;
                            if (focusListener != null) {
                                u.y_2 exoPlayer = focusListener.a;
                                boolean playWhenReady = exoPlayer.n();
                                exoPlayer.F(-1, !playWhenReady ? 1 : 2, playWhenReady);
                            }
                            focusManager.a();
                        } else {
                            focusManager.b(3);
                        }
                    } else {
                        u.v_2 focusListener2 = focusManager.c;
                        if (focusListener2 != null) {
                            u.y_2 exoPlayer2 = focusListener2.a;
                            boolean playWhenReady2 = exoPlayer2.n();
                            exoPlayer2.F(0, !playWhenReady2 ? 1 : 2, playWhenReady2);
                        }
                        focusManager.b(2);
                    }
                } else if (focusChange == 1) {
                    focusManager.b(1);
                    u.v_2 focusListener3 = focusManager.c;
                    if (focusListener3 != null) {
                        u.y_2 exoPlayer3 = focusListener3.a;
                        exoPlayer3.F(1, 1, exoPlayer3.n());
                    }
                } else {
                    A.A_2.g(focusChange, "Unknown focus change type: ", "AudioFocusManager");
                }
                break;
        }
    }

    /**
     * Builds action 1, where positionMs holds the generation compared against the player's.
     */
    public MiscTask(int positionMs, NovaPlayer novaPlayer) {
        this.action = 1;
        this.positionMs = positionMs;
        this.target = novaPlayer;
    }
}
