/*
 * Opens and starts a NovaPlayer's stream in two steps; the order of the constructor's arguments
 * picks the step. Action 0 attaches the engine's surface, enables screen-on and starts an
 * asynchronous prepare, but only if its generation is still current, and it fails with "Could not
 * open this stream" on any error. Action 1 starts the player and posts the outcome to the handler:
 * MiscTask action 1 to mark playing, or FailTask on error.
 */
package app.playback;

import android.os.Handler;

import com.archos.medialib.AvosMediaPlayer;

public final class PrepareStartTask implements Runnable {
    public final int action;
    public final int generation;
    public final NovaPlayer engine;
    public final AvosMediaPlayer player;

    public PrepareStartTask(int generation, NovaPlayer engine, AvosMediaPlayer player) {
        this.action = 0;
        this.generation = generation;
        this.engine = engine;
        this.player = player;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.action) {
            case 0:
                AvosMediaPlayer avosMediaPlayer = this.player;
                NovaPlayer novaPlayer = this.engine;
                if (this.generation == novaPlayer.generation) {
                    try {
                        // The display and screen-on flag must be set before prepareAsync, so that
                        // both are applied before preparation begins.
                        avosMediaPlayer.setDisplay(novaPlayer.surface.getHolder());
                        avosMediaPlayer.setScreenOnWhilePlaying(true);
                        avosMediaPlayer.prepareAsync();
                    } catch (Throwable error) {
                        novaPlayer.fail("Could not open this stream", error.toString());
                    }
                }
                break;
            default:
                AvosMediaPlayer startPlayer = this.player;
                NovaPlayer startEngine = this.engine;
                Handler handler = startEngine.handler;
                int gen = this.generation;
                try {
                    // This step does not check the generation itself; the MiscTask posted next
                    // checks it against the player's generation before reporting playing.
                    startPlayer.start();
                    handler.post(new MiscTask(gen, startEngine));
                } catch (Throwable error) {
                    handler.post(new FailTask(gen, startEngine, error, 1));
                }
                break;
        }
    }

    public PrepareStartTask(AvosMediaPlayer player, NovaPlayer engine, int generation) {
        this.action = 1;
        this.player = player;
        this.engine = engine;
        this.generation = generation;
    }
}
