/*
 * Pauses one AvosMediaPlayer (action 0) or releases it (any other action). Every error is caught
 * so that nothing escapes to the executor thread.
 */
package app.playback;

import android.util.Log;

import com.archos.medialib.AvosMediaPlayer;

public final class ReleaseTask implements Runnable {
    public final int action;
    public final AvosMediaPlayer player;

    public ReleaseTask(AvosMediaPlayer player, int action) {
        this.action = action;
        this.player = player;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.action) {
            case 0:
                AvosMediaPlayer avosMediaPlayer = this.player;
                try {
                    avosMediaPlayer.pause();
                } catch (Throwable ignored) {
                }
                break;
            default:
                AvosMediaPlayer releasedPlayer = this.player;
                try {
                    // The subtitle listener is detached first so no cue callback reaches
                    // NovaPlayer during or after release; a failure here does not stop release from
                    // running.
                    releasedPlayer.setOnSubtitleListener(null);
                } catch (Throwable ignored) {
                }
                try {
                    releasedPlayer.release();
                } catch (Throwable error) {
                    Log.w("AquaPlay", "nova release: " + error);
                }
                break;
        }
    }
}
