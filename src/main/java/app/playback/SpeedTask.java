/*
 * Applies a playback speed. Action 0 reads the NovaPlayer's current AvosMediaPlayer and queues
 * action 1 on playerExecutor, which calls setAvSpeed on that player. Any other action passes the
 * speed to the ChannelPlayer's engine. The target's type must match the action, or the cast
 * throws.
 */
package app.playback;

import com.archos.medialib.AvosMediaPlayer;

public final class SpeedTask implements Runnable {
    public final int action;
    public final float speed;
    public final Object target;

    public SpeedTask(Object target, float speed, int action) {
        this.action = action;
        this.target = target;
        this.speed = speed;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.action) {
            case 0:
                NovaPlayer novaPlayer = (NovaPlayer) this.target;
                AvosMediaPlayer avosMediaPlayer = novaPlayer.player;
                // With no current player the speed is dropped, not stored for later.
                if (avosMediaPlayer != null) {
                    novaPlayer.playerExecutor.execute(new SpeedTask(avosMediaPlayer, this.speed, 1));
                }
                break;
            case 1:
                AvosMediaPlayer player = (AvosMediaPlayer) this.target;
                float newSpeed = this.speed;
                try {
                    player.setAvSpeed(newSpeed);
                } catch (Throwable ignored) {
                    // speed changes that the engine rejects are ignored
                }
                break;
            default:
                T.d_2 exoPlayer = ((ChannelPlayer) this.target).engine;
                if (exoPlayer != null) {
                    exoPlayer.c(this.speed);
                }
                break;
        }
    }
}
