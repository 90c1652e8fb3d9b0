/*
 * Turns player callbacks into fields on one shared ChannelPlayer and into named events sent
 * through player.callback.combine. Playback-state codes become state names, and error codes become
 * messages for onError. Each track-list change is rendered as a summary line plus three JSON
 * strings for video levels, audio tracks and text tracks. Their "group:track" ids use the same
 * indexing that TrackSelectTask checks. Cue updates are joined into text and emitted at once, or
 * handed to the player's executor when some cues carry d.
 */
package app.playback;

import android.util.Log;

import com.google.common.collect.UnmodifiableListIterator;

import java.util.ArrayList;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Listener for the player's events. */
public final class PlayerEventListener implements n.K_2 {
    public final ChannelPlayer player;

    public PlayerEventListener(ChannelPlayer player) {
        this.player = player;
    }

    /**
     * Lists tracks from groups whose type c equals format. idx counts every group, not only
     * matching ones, so ids index the whole group list. For example, groups [video, audio, audio]
     * with format 1 give ids "1:0" and "2:0".
     */
    public static String formatTracksJson(n.Y_2 tracks, int format) throws JSONException {
        JSONArray result = new JSONArray();
        int idx = 0;

        for (Object obj : tracks.a) {
            // idx can only go negative after an int overflow.
            if (idx < 0) {
                throw new ArithmeticException("Index overflow has happened.");
            }
            n.X_2 group = (n.X_2) obj;
            if (group.b.c == format) {
                int range = 0;
                for (int len = group.a_2; range < len; range++) {
                    // Only tracks whose support code is 4 are listed. range stays the track's real
                    // position, so skipped tracks do not shift the ids of later ones.
                    if (group.d[range] == 4) {
                        n.q_2 track = group.b.d[range];
                        Intrinsics.checkNotNullExpressionValue(track, "getTrackFormat(...)");
                        JSONObject json = new JSONObject();

                        json.put("id", idx + ":" + range);
                        String language = track.d;
                        if (language == null) {
                            language = "";
                        }
                        json.put("lang", language);
                        String label = track.b;
                        if (label == null) {
                            label = "";
                        }
                        json.put("name", label);
                        json.put("on", group.e[range]);
                        String mimeType = track.m;
                        if (mimeType == null) {
                            mimeType = "";
                        }

                        // Tracks with either CEA caption mime type get "cc": true, and other
                        // tracks have no cc key.
                        if (mimeType.equals("application/cea-608") ||
                                mimeType.equals("application/cea-708")) {
                            json.put("cc", true);
                        }
                        result.put(json);
                    }
                }
            }
            idx += 1;
        }
        String json = result.toString();
        Intrinsics.checkNotNullExpressionValue(json, "toString(...)");
        return json;
    }

    @Override
    public final void G(n.b0_2 size) {
        // The text is only replaced when both dimensions are positive, so a zero-sized report
        // keeps the previous "WxH".
        Intrinsics.checkNotNullParameter(size, "videoSize");
        int a = size.a;
        if (a > 0) {
            int b = size.b;
            if (b > 0) {
                player.videoSizeText = a + "x" + b;
            }
        }
    }

    @Override
    public final void I(boolean isPlaying) {
        player.playing = isPlaying;
    }

    @Override
    public final void c(int state) {
        if (state == 1) {
            player.setState("idle");
            return;
        }

        if (state == 2) {
            player.setState("buffering");
            player.callback.combine("buffering", "0");
            return;
        }

        if (state == 3) {
            if (player.drmActive) {
                // A negative readyPositionMs means none is recorded. The first ready state while
                // drmActive records the engine's i() value (0 without an engine) and schedules
                // stuckCheckTask for 15 seconds later. Later ready states do not reschedule while a
                // position is held.
                if (player.readyPositionMs < 0L) {
                    u.y_2 engine = player.engine;
                    player.readyPositionMs = engine != null ? engine.i() : 0L;
                    player.handler.postDelayed(player.stuckCheckTask, 15000L);
                }
            }
            player.callback.combine("buffered", "");

            u.y_2 engine = player.engine;
            // Ready counts as playing only when engine.n() is true, and then both the state and
            // the playing flag are set.
            if (engine != null && engine.n()) {
                player.playing = true;
                player.setState("playing");
                player.callback.combine("playing", "");
                return;
            }
            player.setState("ready");
            return;
        }

        if (state == 4) {
            player.playing = false;
            player.setState("ended");
            player.callback.combine("ended", "");
        }
    }

    @Override
    public final void m(n.H_2 error) {
        Intrinsics.checkNotNullParameter(error, "error");
        ChannelPlayer mp = this.player;
        String message;
        // Codes are grouped into a few messages, and unknown codes get "Playback error". The error
        // object is passed on unchanged with the message.
        switch (error.h) {
            case 2003:
            case 3001:
            case 3002:
            case 3003:
            case 3004:
                message = "Format not supported by this device";
                break;
            case 4001:
            case 4003:
            case 4005:
                message = "This device cannot decode this channel's video";
                break;
            case 6000:
            case 6003:
            case 6004:
            case 6006:
            case 6008:
                message = "The key this playlist gives no longer opens the channel";
                break;
            case 6001:
            case 6002:
            case 6005:
            case 6007:
                message = "This channel is protected in a way this device cannot play";
                break;
            case 2001:
            case 2002:
                message = "Cannot reach the stream server";
                break;
            case 2004:
            case 2005:
                message = "Stream not found (channel may be offline)";
                break;
            default:
                message = "Playback error";
                break;
        }
        mp.onError(message, error);
    }

    @Override
    public final void p() {
        this.player.ready = true;
        ChannelPlayer mp = this.player;
        // The first rendered frame cancels the pending noPictureCheckTask.
        mp.handler.removeCallbacks(mp.noPictureCheckTask);
    }

    @Override
    public final void s(p.c_2 cueGroup) {
        try {
            Intrinsics.checkNotNullParameter(cueGroup, "cueGroup");
            Iterable list = cueGroup.a;

            Intrinsics.checkNotNullExpressionValue(list, "cues");
            final ChannelPlayer channelPlayer = this.player;
            final int cue;
            // player.cueGeneration is bumped on every cue update, and its new value is passed to
            // CueUpdateTask as cue.
            channelPlayer.cueGeneration++;
            cue = channelPlayer.cueGeneration;
            ArrayList texts = new ArrayList();
            for (Object obj : list) {
                CharSequence text = ((p.b) obj).a_2;
                if (text != null) {
                    // Cues with null text or text that is empty after trimming are skipped. The
                    // rest are joined with newlines.
                    String trimmed = StringsKt.trim(text.toString()).toString();
                    if (trimmed.length() > 0) {
                        texts.add(trimmed);
                    }
                }
            }
            String joined = CollectionsKt.joinToString(texts, "\n", "", "", -1, "...", null);
            ArrayList imageCues = new ArrayList();

            for (Object obj : list) {
                // Only cues whose d is non-null are collected for the executor path.
                if (((p.b) obj).d == null) continue;
                imageCues.add(obj);
            }

            // Without such cues, the text is emitted at once as {"t": joined}. Otherwise the
            // joined text goes with them to the executor and nothing is emitted here.
            if (imageCues.isEmpty()) {
                String lines = new JSONObject().put("t", joined).toString();
                Intrinsics.checkNotNullExpressionValue(lines, "toString(...)");
                channelPlayer.callback.combine("cues", lines);
                return;
            } else {
                CueUpdateTask task = new CueUpdateTask(imageCues, channelPlayer, joined, cue);
                channelPlayer.executor.execute(task);
                return;
            }
        } catch (Throwable thrown) {
            // A JSONException reaches the caller as itself, without being wrapped.
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public final void t(n.Y_2 tracks) {
        try {
            Intrinsics.checkNotNullParameter(tracks, "tracks");
            StringBuilder sb = new StringBuilder();
            UnmodifiableListIterator groupIterator = tracks.a.listIterator(0);
            Intrinsics.checkNotNullExpressionValue(groupIterator, "iterator(...)");
            while (groupIterator.hasNext()) {
                n.X_2 group = (n.X_2) groupIterator.next();
                int count = group.a_2;
                for (int range = 0; range < count; range += 1) {
                    n.q_2 format = group.b.d[range];
                    Intrinsics.checkNotNullExpressionValue(format, "getTrackFormat(...)");
                    sb.append(sb.length() == 0 ? "" : "; ");
                    String mimeType = format.m;
                    if (mimeType == null) mimeType = "?";
                    sb.append(mimeType);
                    sb.append(' ');
                    String codecs = format.j;
                    if (codecs == null) codecs = "-";
                    sb.append(codecs);
                    if (format.r > 0) {
                        sb.append(' ');
                        sb.append(format.r);
                        sb.append('x');
                        sb.append(format.s);
                    }

                    // Language and channel count are added only for groups of type 1.
                    if (group.b.c == 1) {
                        String language = format.d;
                        if (language != null && language.length() != 0) {
                            sb.append(' ');
                            sb.append(format.d);
                        }
                        if (format.z > 0) {
                            sb.append(' ');
                            sb.append(format.z);
                            sb.append("ch");
                        }
                    }
                    // A support code other than 4 adds " UNSUPPORTED", and a set e flag adds "
                    // [on]".
                    sb.append(group.d[range] == 4 ? "" : " UNSUPPORTED");
                    sb.append(group.e[range] ? " [on]" : "");
                }
            }
            // An empty track list still gives a readable summary.
            if (sb.length() == 0) {
                sb.append("no tracks");
            }
            this.player.trackInfoText = sb.toString();
            JSONArray levels = new JSONArray();

            UnmodifiableListIterator videoIterator = tracks.a.listIterator(0);
            Intrinsics.checkNotNullExpressionValue(videoIterator, "iterator(...)");
            while (videoIterator.hasNext()) {
                n.X_2 videoGroup = (n.X_2) videoIterator.next();
                // Video levels cover only supported tracks in type-2 groups. Non-positive height
                // or bitrate is written as 0.
                if (videoGroup.b.c == 2) {
                    int itemCount = videoGroup.a_2;
                    for (int id = 0; id < itemCount; id += 1) {
                        if (videoGroup.d[id] == 4) {
                            n.q_2 format = videoGroup.b.d[id];
                            Intrinsics.checkNotNullExpressionValue(format, "getTrackFormat(...)");
                            JSONObject obj = new JSONObject()
                                    .put("h", format.s > 0 ? format.s : 0)
                                    .put("bw", format.i > 0 ? format.i : 0);

                            levels.put(obj);
                        }
                    }
                }
            }

            this.player.videoLevelsJson = levels.toString();
            // Type 1 is used for the audio list and type 3 for the text list, matching what
            // TrackSelectTask receives back as ids.
            this.player.audioTracksJson = formatTracksJson(tracks, 1);
            this.player.textTracksJson = formatTracksJson(tracks, 3);
            Log.i("AquaPlay", "tracks: " + this.player.trackInfoText);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /** Rethrows a checked exception without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so the original throwable is thrown as it is. The return type
        // only lets callers write "throw sneakyThrow(...)".
        throw (T) thrown;
    }
}
