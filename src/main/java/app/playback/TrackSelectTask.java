/*
 * Applies one subtitle or audio choice to the player's engine when run. It copies the engine's
 * current parameters into a builder and changes only the chosen part. A text task with an
 * empty selection takes a separate path that calls e(true) on the builder and logs "subtitles
 * off". Otherwise the "group:track" id is parsed and checked against the groups the engine has
 * now, and an override for that track is installed. Any failure is logged, not thrown.
 */
package app.playback;

import android.util.Log;

import com.google.common.collect.ImmutableList;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

/**
 * A pending subtitle/audio track switch, applied to the player when run.
 */
public final class TrackSelectTask implements Runnable {
    public final ChannelPlayer player;

    /** Whether this selection is for the text track type, which is switched on or off with it. */
    public final boolean isText;

    /** The track's id as "group:track"; empty turns subtitles off. */
    public final String selection;

    /** The track kind, "text" or "audio", shown in the log line. */
    public final String kind;

    public TrackSelectTask(final ChannelPlayer player, final boolean isText,
            final String selection, final String kind) {
        this.player = player;
        this.isText = isText;
        this.selection = selection;
        this.kind = kind;
    }

    @Override
    public final void run() {
        ChannelPlayer channelPlayer = this.player;
        boolean isText = this.isText;
        String selection = this.selection;
        String kind = this.kind;
        u.y_2 engine = channelPlayer.engine;
        // Without an engine the task does nothing.
        if (engine != null) {
            try {
                engine.I();
                J.l_2 parameters = engine.h.d();
                // Because the builder starts from the current parameters, settings this task does
                // not touch are kept.
                J.k_2 builder = new J.k_2(parameters);
                if (isText && selection.length() == 0) {
                    builder.e(true);
                    engine.B(new J.l_2(builder));
                    Log.i("AquaPlay", "subtitles off");
                    return;
                }
                List parts = StringsKt.split(selection, new char[]{':'}, false, 0);
                // A selection that does not give exactly two parts is dropped, and the engine is
                // left unchanged.
                if (parts.size() != 2) return;
                Integer groupIndexValue = StringsKt.toIntOrNull((String) parts.get(0));
                if (groupIndexValue != null) {
                    int groupIndex = groupIndexValue.intValue();
                    Integer trackIndexValue = StringsKt.toIntOrNull((String) parts.get(1));
                    if (trackIndexValue != null) {
                        int trackIndex = trackIndexValue.intValue();
                        engine.I();
                        ImmutableList groups = engine.Z.i.d.a;

                        Intrinsics.checkNotNullExpressionValue(groups, "getGroups(...)");
                        // Ids are checked against the current groups, so a stale id such as "5:0"
                        // when only three groups remain is dropped quietly.
                        if (groupIndex < 0 || groupIndex >= groups.size()) {
                            return;
                        }
                        n.X_2 trackGroup = (n.X_2) groups.get(groupIndex);
                        if (trackIndex < 0 || trackIndex >= trackGroup.a_2) {
                            return;
                        }
                        if (isText) {
                            // This is the counterpart of e(true) on the off path and is only
                            // called for text tasks.
                            builder.e(false);
                        }
                        n.T_2 override = new n.T_2(trackGroup.b, trackIndex);
                        n.S_2 mediaGroup = override.a;
                        builder.a(mediaGroup.c);
                        // The override is stored in the builder's map s under its media group.
                        builder.s.put(mediaGroup, override);
                        engine.B(new J.l_2(builder));
                        Log.i("AquaPlay", "track " + kind + " -> " + selection);
                    }
                }
            } catch (Exception ex) {
                // Only the message is logged, so the runnable never throws to the thread that runs
                // it.
                Log.w("AquaPlay", "selectTrack failed: " + ex.getMessage());
            }
        }
    }
}
