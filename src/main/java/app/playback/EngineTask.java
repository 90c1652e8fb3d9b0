/*
 * Performs one of six NovaPlayer control steps, chosen by action: 0 pauses, 1 initializes LibAvos,
 * 2 clears cues, 3 shuts down, 4 stops to idle, and any other value reapplies the subtitle delay.
 * Calls on the AvosMediaPlayer itself are handed to playerExecutor as further tasks, while engine
 * fields and handler callbacks are changed directly on the calling thread. Actions 3 and 4 raise
 * the generation before releasing, so listeners and tasks that hold the older generation number
 * ignore themselves.
 */
package app.playback;

import android.util.Log;

import com.archos.medialib.AvosMediaPlayer;
import com.archos.medialib.LibAvos;

public final class EngineTask implements Runnable {
    public final int action;
    public final NovaPlayer engine;

    public EngineTask(int action, NovaPlayer engine) {
        this.action = action;
        this.engine = engine;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.action) {
            case 0:
                NovaPlayer novaPlayer = this.engine;
                AvosMediaPlayer avosMediaPlayer = novaPlayer.player;
                if (avosMediaPlayer != null) {
                    if (novaPlayer.prepared) {
                        // A pause is queued only after the player has been prepared; whenever a
                        // player exists, playing is cleared and tickRunnable is removed, so no
                        // further ticks run.
                        novaPlayer.playerExecutor.execute(new ReleaseTask(avosMediaPlayer, 0));
                    }
                    novaPlayer.playing = false;
                    novaPlayer.handler.removeCallbacks(novaPlayer.tickRunnable);
                }
                break;
            case 1:
                NovaPlayer initPlayer = this.engine;
                try {
                    // Any Throwable from initialization leaves engineReady false and puts its text
                    // into engineError, which the log line below then reports.
                    LibAvos.init(initPlayer.activity.getApplicationContext());
                    boolean available = LibAvos.isAvailable();
                    if (available) {
                        // These settings are applied only when isAvailable returned true, and
                        // engineReady is set only after all of them succeed.
                        LibAvos.setDecoder(0);
                        LibAvos.setAudioDecoder(1);
                        LibAvos.enableAudioSpeed(true);
                        // The trailing slash makes the cache path usable as a directory prefix.
                        LibAvos.setSubtitlePath(initPlayer.activity.getCacheDir().getPath() + "/");
                        initPlayer.engineReady = true;
                    } else {
                        initPlayer.engineError = "engine libraries not available";
                    }
                } catch (Throwable error) {
                    initPlayer.engineError = error.toString();
                }
                StringBuilder sb = new StringBuilder();
                sb.append("nova engine: ");
                sb.append(initPlayer.engineReady ? "ready" : "unavailable (" + initPlayer.engineError + ')');
                Log.i("AquaPlay", sb.toString());
                break;
            case 2:
                this.engine.clearCues();
                break;
            case 3:
                NovaPlayer shutdownPlayer = this.engine;
                // Raising the generation first makes callbacks created for the current generation
                // compare unequal, so they do nothing once release runs.
                shutdownPlayer.generation++;
                shutdownPlayer.release();
                // Shutting down playerExecutor after release lets tasks already queued finish,
                // while later execute calls are rejected.
                shutdownPlayer.playerExecutor.shutdown();
                break;
            case 4:
                NovaPlayer stopPlayer = this.engine;
                stopPlayer.generation++;
                stopPlayer.release();
                stopPlayer.setState("idle");
                break;
            default:
                NovaPlayer delayPlayer = this.engine;
                AvosMediaPlayer current = delayPlayer.player;
                if (current != null) {
                    // Queues PlayerTask action 0, which sets the current player's subtitle delay
                    // to minus subAheadMs.
                    delayPlayer.playerExecutor.execute(new PlayerTask(current, delayPlayer, 0));
                }
                break;
        }
    }
}
