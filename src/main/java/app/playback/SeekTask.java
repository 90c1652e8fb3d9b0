/*
 * Seeks to positionMs. Action 0 queues a seek on the NovaPlayer's AvosMediaPlayer through
 * playerExecutor. Any other action seeks the ChannelPlayer's engine directly on the calling
 * thread. The target's type must match the action, or the cast throws.
 */
package app.playback;

import com.archos.medialib.AvosMediaPlayer;

import kotlin.ranges.RangesKt;

public final class SeekTask implements Runnable {
    public final int action;
    public final long positionMs;
    public final Object target;

    public SeekTask(Object target, long positionMs, int action) {
        this.action = action;
        this.target = target;
        this.positionMs = positionMs;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.action) {
            case 0:
                NovaPlayer novaPlayer = (NovaPlayer) this.target;
                AvosMediaPlayer avosMediaPlayer = novaPlayer.player;
                // Seeks that arrive before onPrepared, or when there is no player, are dropped.
                if (avosMediaPlayer != null && novaPlayer.prepared) {
                    // The position is clamped to 0..2147483647 before the int cast, so -500
                    // becomes 0 and 3000000000 becomes 2147483647 instead of wrapping to a
                    // negative value.
                    int seekMs = (int) RangesKt.coerceIn(this.positionMs, 0L, Integer.MAX_VALUE);
                    novaPlayer.playerExecutor.execute(new MiscTask(seekMs, 0, avosMediaPlayer));
                }
                break;
            default:
                u.y_2 exoPlayer = ((ChannelPlayer) this.target).engine;
                if (exoPlayer != null) {
                    long position = this.positionMs;
                    // Only negative positions are corrected here, by clamping to zero; there is no
                    // upper bound.
                    if (position < 0L) {
                        position = 0L;
                    }
                    int windowIndex = exoPlayer.h();
                    exoPlayer.I();
                    q.a.e(windowIndex >= 0);
                    v.d_2 analytics = exoPlayer.r;
                    // Setting analytics.p before sending means this block runs at most once for
                    // each analytics object.
                    if (!analytics.p) {
                        v.a eventTime = analytics.J();
                        analytics.p = true;
                        analytics.O(eventTime, -1, new u.t_2(26));
                    }
                    n.Q_2 timeline = exoPlayer.Z.a;
                    // The seek goes ahead only when timeline.p() is true or windowIndex is below
                    // timeline.o(); otherwise nothing further happens.
                    if (timeline.p() || windowIndex < timeline.o()) {
                        // The counter C is raised before either branch runs, so it also counts
                        // seeks that are then ignored during an ad.
                        exoPlayer.C++;
                        if (exoPlayer.q()) {
                            q.a.A("ExoPlayerImpl", "seekTo ignored because an ad is playing");
                            u.B_2 update = new u.B_2(exoPlayer.Z);
                            update.a(1);
                            u.y_2 owner = exoPlayer.j.h;
                            owner.i.c(new loader.TaskRunnable(11, owner, update));
                        } else {
                            u.V_2 info = exoPlayer.Z;
                            int state = info.e;
                            // When state is 3, or state is 4 and timeline.p() is false, the seek
                            // starts from Z.g(2); for example, state 4 with p() false takes g(2),
                            // while state 2 keeps info unchanged.
                            u.V_2 seekInfo = state == 3 || state == 4 && !timeline.p() ? exoPlayer.Z.g(2) : info;
                            int oldIndex = exoPlayer.h();
                            u.V_2 newInfo = exoPlayer.r(seekInfo, timeline, exoPlayer.s(timeline, windowIndex, position));
                            // The millisecond position is converted by q.w_2.I into positionUs,
                            // the value sent in the seek message.
                            long positionUs = q.w_2.I(position);
                            exoPlayer.k.o.a(3, new u.D_2(timeline, windowIndex, positionUs)).b();
                            exoPlayer.G(newInfo, 0, 1, true, 1, exoPlayer.j(newInfo), oldIndex);
                        }
                    }
                }
                break;
        }
    }
}
