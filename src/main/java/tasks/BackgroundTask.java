/*
 * The ChannelPlayer's position poller (kind 4): while it is posted, it copies the engine's position
 * and duration into the player's fields for positionMs()/durationMs() every half second. An unknown
 * duration reads as 0.
 */
package tasks;

import app.playback.ChannelPlayer;

public final class BackgroundTask implements Runnable {
    public final int kind;
    public final ChannelPlayer player;

    public BackgroundTask(int kind, ChannelPlayer player) {
        this.kind = kind;
        this.player = player;
    }

    @Override
    public void run() {
        u.y_2 engine = player.engine;
        if (engine != null) {
            player.position = engine.i();
            player.duration = Math.max(0L, engine.getDuration());
        }
        player.handler.postDelayed(this, 500L);
    }
}
