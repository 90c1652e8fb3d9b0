/*
 * Runs one bridge playback action on the handler, chosen by mode. Mode 0 stops and empties the
 * engine, 1 pauses, 2 releases everything, 3 and the default apply boost, 4 reports a stalled
 * protected stream, and 5 reports a stream with no picture. Modes 0 and 2 raise cueGeneration, so
 * cues still queued for the old stream are dropped.
 */
package app.playback;

import G.e0_2;

import android.media.audiofx.AudioEffect;
import android.util.Log;
import android.util.Pair;

import com.google.common.collect.ImmutableList;

import java.util.ArrayList;

public final class PlaybackActionTask implements Runnable {
    public final int mode;
    public final ChannelPlayer player;

    public PlaybackActionTask(ChannelPlayer player, int mode) {
        this.mode = mode;
        this.player = player;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0: {
                ChannelPlayer bridge = this.player;
                ++bridge.cueGeneration;
                // All three bridge timers are cancelled, so none fires against a stopped stream.
                bridge.handler.removeCallbacks(bridge.positionPollTask);
                bridge.handler.removeCallbacks(bridge.noPictureCheckTask);
                bridge.handler.removeCallbacks(bridge.stuckCheckTask);
                u.y_2 engine = bridge.engine;
                if (engine != null) {
                    // Stop playback, then remove every queued media item.
                    engine.I();
                    engine.y.c(1, engine.n());
                    engine.E(null);
                    ImmutableList cueList = ImmutableList.of();
                    long position = engine.Z.r;
                    new p.c_2(cueList);
                    engine.I();
                    ArrayList items = engine.o;
                    int size = items.size();
                    // Math.min with Integer.MAX_VALUE always leaves size, so count covers every
                    // queued item.
                    int count = Math.min(Integer.MAX_VALUE, size);
                    if (size > 0 && count != 0) {
                        u.V_2 info = engine.Z;
                        int index = engine.l(info);
                        long positionMs = engine.e(info);
                        int sizeBefore = items.size();
                        engine.C++;
                        engine.w(count);
                        ArrayList remaining = engine.o;
                        e0_2 shuffleOrder = engine.H;
                        u.Y_2 timeline = new u.Y_2(remaining, shuffleOrder);
                        n.Q_2 oldTimeline = info.a;
                        boolean oldEmpty = oldTimeline.p();
                        Pair pair;
                        // When both the old and new timelines have items, the current period is
                        // kept if it is still present, otherwise a successor is looked for, and
                        // failing that the position is left unset.
                        if (!oldEmpty && !timeline.p()) {
                            long positionUs = q.w_2.I(positionMs);
                            pair = oldTimeline.i(engine.a_2, engine.n_3, index, positionUs);
                            Object first = pair.first;
                            if (timeline.b(first) == -1) {
                                Object next = u.E_2.G(engine.a_2, engine.n_3, 0, false, first, oldTimeline, timeline);
                                if (next != null) {
                                    n.O_2 period = engine.n_3;
                                    timeline.g(next, period);
                                    int windowIndex = period.c;
                                    n.P_2 window = engine.a_2;
                                    timeline.m(windowIndex, window, 0L);
                                    pair = engine.s(timeline, windowIndex, q.w_2.T(window.m));
                                } else {
                                    pair = engine.s(timeline, -1, -9223372036854775807L);
                                }
                            }
                        } else {
                            // If the old timeline had items and the new one has none, the position
                            // becomes index -1. Otherwise the current index and position are kept.
                            boolean cleared = !oldTimeline.p() && timeline.p();
                            pair = engine.s(timeline, cleared ? -1 : index, cleared ? -9223372036854775807L : positionMs);
                        }

                        u.V_2 updated = engine.r(info, timeline, pair);
                        int state = updated.e;
                        // When every item is removed and the old index lies beyond the new
                        // timeline, the state is changed to 4 unless it is already 1 or 4.
                        u.V_2 result = state != 1 && state != 4 && count > 0 && count == sizeBefore && index >= updated.a.o() ? updated.g(4)
                                : updated;
                        e0_2 currentShuffle = engine.H;
                        q.t_2 internalHandler = engine.k.o;
                        q.s_2 message = q.t_2.b();
                        // The removal count and shuffle order are sent to the engine's internal
                        // handler as message 20.
                        message.a = internalHandler.a.obtainMessage(20, 0, count, currentShuffle);
                        message.b();
                        engine.G(result, 0, 1, !result.b.a.equals(engine.Z.b.a), 4, engine.j(result), -1);
                    }
                }

                // Bridge state is reset even when there is no engine.
                bridge.playing = false;
                bridge.position = 0L;
                bridge.duration = 0L;
                bridge.setState("idle");
                break;
            }
            case 1:
                u.y_2 active = this.player.engine;
                if (active != null) {
                    // A(false) undoes the A(true) that StreamOpenTask uses when it starts
                    // playback, and background polling stops with it.
                    active.A(false);
                }

                this.player.handler.removeCallbacks(this.player.positionPollTask);
                break;
            case 2:
                ChannelPlayer bridge2 = this.player;
                bridge2.handler.removeCallbacks(bridge2.positionPollTask);
                bridge2.handler.removeCallbacks(bridge2.noPictureCheckTask);
                bridge2.handler.removeCallbacks(bridge2.stuckCheckTask);
                // Raising cueGeneration drops pending cue deliveries before teardown.
                ++bridge2.cueGeneration;

                try {
                    AudioEffect effect = bridge2.loudnessEnhancer;
                    if (effect != null) {
                        effect.release();
                    }
                } catch (Throwable ignored) {
                }

                // The enhancer fields are cleared even if release threw, because that error is
                // ignored.
                bridge2.loudnessEnhancer = null;
                bridge2.enhancerSessionId = 0;
                u.y_2 released = bridge2.engine;
                if (released != null) {
                    released.v();
                }

                // With the engine null, the next StreamOpenTask mode 1 builds a fresh one.
                bridge2.engine = null;
                break;
            case 3:
                this.player.applyBoost();
                break;
            case 4: {
                ChannelPlayer bridge3 = this.player;
                u.y_2 engine = bridge3.engine;
                // Playing but the position has not moved since the last check.
                if (engine != null && engine.o() != 1 && engine.o() != 4 && engine.n() && bridge3.readyPositionMs >= 0L && engine.i() - bridge3.readyPositionMs < 1000L) {
                    // The check passes when readyPositionMs is set and the position is less than
                    // 1000 ms past it, e.g. 30000 and position 30400 gives 400. A position before
                    // it also passes.
                    Log.w("AquaPlay", "protected channel stuck at " + engine.i() + "ms for 15000ms");
                    // Playback is stopped as at the start of mode 0, but the queued items are not
                    // removed before the error is reported.
                    engine.I();
                    engine.y.c(1, engine.n());
                    engine.E(null);
                    ImmutableList cueList = ImmutableList.of();
                    long position = engine.Z.r;
                    new p.c_2(cueList);
                    bridge3.onError("The key this playlist gives no longer opens the channel", null);
                }
                break;
            }
            case 5:
                ChannelPlayer bridge5 = this.player;
                // The error is raised only if no picture has arrived, an engine exists and its
                // state is neither 1 nor 4.
                if (!bridge5.ready) {
                    u.y_2 waiting = bridge5.engine;
                    if (waiting != null && waiting.o() != 1 && waiting.o() != 4) {
                        Log.w("AquaPlay", "no picture after 20000ms — giving up");
                        bridge5.onError("This channel is sending sound but no picture", null);
                    }
                }
                break;
            // Mode 6, posted after an engine rebuild, and any other unknown mode land here.
            default:
                this.player.applyBoost();
        }

    }
}
