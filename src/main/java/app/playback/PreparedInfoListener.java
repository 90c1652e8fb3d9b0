/*
 * Receives prepare and info callbacks for one AvosMediaPlayer and one generation number; a
 * callback is ignored when that number no longer equals the engine's generation. onPrepared
 * records the duration and tracks, reapplies any subtitle delay, and then either reports ready or
 * queues the start on playerExecutor.
 */
package app.playback;

import com.archos.medialib.AvosMediaPlayer;
import com.archos.medialib.IMediaPlayer;

public final class PreparedInfoListener implements IMediaPlayer.OnPreparedListener, IMediaPlayer.OnInfoListener {
    public final int generation;
    public final NovaPlayer engine;
    public final AvosMediaPlayer player;

    public PreparedInfoListener(int generation, NovaPlayer engine, AvosMediaPlayer player) {
        this.generation = generation;
        this.engine = engine;
        this.player = player;
    }

    @Override // com.archos.medialib.IMediaPlayer.OnInfoListener
    public final boolean onInfo(IMediaPlayer mp, int what, int extra) {
        int i = this.generation;
        NovaPlayer novaPlayer = this.engine;
        AvosMediaPlayer avosMediaPlayer = this.player;
        // Trace: 701 sets buffering and sends "buffering" with "0"; 702 sends "buffered" and
        // returns to playing or ready, depending on the playing flag; 802, 10001 and 10003 refresh
        // tracks; all other codes are ignored.
        if (i == novaPlayer.generation) {
            if (what != 701) {
                if (what != 702) {
                    if (what == 802 || what == 10001 || what == 10003) {
                        novaPlayer.refreshTracks(avosMediaPlayer);
                    }
                } else {
                    novaPlayer.listener.combine("buffered", "");
                    novaPlayer.setState(novaPlayer.playing ? "playing" : "ready");
                }
            } else {
                novaPlayer.setState("buffering");
                novaPlayer.listener.combine("buffering", "0");
            }
        }
        return false;
    }

    @Override // com.archos.medialib.IMediaPlayer.OnPreparedListener
    public final void onPrepared(IMediaPlayer mp) {
        int i = this.generation;
        NovaPlayer novaPlayer = this.engine;
        AvosMediaPlayer avosMediaPlayer = this.player;
        if (i != novaPlayer.generation) {
            return;
        }
        novaPlayer.prepared = true;
        long duration = avosMediaPlayer.getDuration();
        // A negative duration is stored as 0.
        novaPlayer.durationMs = duration < 0 ? 0L : duration;
        novaPlayer.refreshTracks(avosMediaPlayer);
        // The delay task is queued only when an offset is set, so a subAheadMs of 0 leaves the
        // engine's delay untouched.
        if (novaPlayer.subAheadMs != 0) {
            novaPlayer.playerExecutor.execute(new PlayerTask(avosMediaPlayer, novaPlayer, 2));
        }
        // With paused set, playback stops at ready and is not started; otherwise PrepareStartTask
        // action 1 starts it on playerExecutor.
        if (novaPlayer.paused) {
            novaPlayer.setState("ready");
            novaPlayer.listener.combine("buffered", "");
            return;
        }
        novaPlayer.playerExecutor.execute(new PrepareStartTask(avosMediaPlayer, novaPlayer, i));
    }
}
