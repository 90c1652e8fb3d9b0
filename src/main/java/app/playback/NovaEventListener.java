/*
 * Handles completion, error and subtitle callbacks for one generation of a NovaPlayer; each
 * handler first compares its generation with the player's, so callbacks from a stopped or replaced
 * player do nothing. Completion clears playing, releases a held wifi lock, clears cues and reports
 * ended. Errors map the engine's code to a message for the user plus a technical detail, and pass
 * both to fail. Subtitles become JSON text cues or bitmap tasks, and timed cues schedule their own
 * clearing through cueRunnable.
 */
package app.playback;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.wifi.WifiManager;

import com.archos.medialib.IMediaPlayer;
import com.archos.medialib.Subtitle;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import org.json.JSONObject;

public final class NovaEventListener implements IMediaPlayer.OnCompletionListener, IMediaPlayer.OnErrorListener, IMediaPlayer.OnSubtitleListener {
    public final int generation;
    public final NovaPlayer engine;

    public NovaEventListener(int generation, NovaPlayer engine) {
        this.generation = generation;
        this.engine = engine;
    }

    @Override // com.archos.medialib.IMediaPlayer.OnCompletionListener
    public final void onCompletion(IMediaPlayer mp) {
        int i = this.generation;
        NovaPlayer novaPlayer = this.engine;
        // A completion that arrives after an error is ignored, so "ended" never replaces the error
        // state.
        if (i != novaPlayer.generation || Intrinsics.areEqual(novaPlayer.stateName, "error")) {
            return;
        }
        novaPlayer.playing = false;
        WifiManager.WifiLock wifiLock = novaPlayer.wifiLock;
        if (wifiLock != null && wifiLock.isHeld()) {
            wifiLock.release();
        }
        novaPlayer.clearCues();
        novaPlayer.setState("ended");
        novaPlayer.listener.combine("ended", "");
    }

    @Override // com.archos.medialib.IMediaPlayer.OnErrorListener
    public final boolean onError(IMediaPlayer mp, int what, int extra, String text) {
        NovaPlayer novaPlayer = this.engine;
        if (this.generation == novaPlayer.generation) {
            String str = "Playback error";
            // Trace: 1001 means not found, 1003 means cannot reach the server, 1005, 1006, 1010
            // and 1011 mean format not supported, 1012 means protected, and any other code keeps
            // "Playback error".
            if (what != 1001) {
                if (what != 1003) {
                    if (what != 1005 && what != 1006) {
                        switch (what) {
                            case 1010:
                            case 1011:
                                str = "Format not supported by this device";
                                break;
                            case 1012:
                                str = "This channel is protected in a way this device cannot play";
                                break;
                        }
                    } else {
                        str = "Format not supported by this device";
                    }
                } else {
                    str = "Cannot reach the stream server";
                }
            } else {
                str = "Stream not found (channel may be offline)";
            }
            // The detail for what 1003, extra -5 and null text is "avos error 1003/-5"; non-null
            // text is appended after a space.
            novaPlayer.fail(str, "avos error " + what + '/' + extra + (text != null ? " ".concat(text) : ""));
        }
        // true is returned even when the generation is stale and nothing was reported.
        return true;
    }

    @Override // com.archos.medialib.IMediaPlayer.OnSubtitleListener
    public final void onSubtitle(IMediaPlayer mp, Subtitle subtitle) {
        try {
            int i = this.generation;
            NovaPlayer novaPlayer = this.engine;
            if (i != novaPlayer.generation) {
                return;
            }
            Intrinsics.checkNotNull(subtitle);
            // Removing the pending clear keeps an earlier cue's timer from blanking this one;
            // cueGeneration then moves, for example, from 7 to 8, and 8 becomes this cue's id.
            novaPlayer.handler.removeCallbacks(novaPlayer.cueRunnable);
            int cueId = novaPlayer.cueGeneration + 1;
            novaPlayer.cueGeneration = cueId;
            long duration = subtitle.isTimed() ? subtitle.getDuration() : 0L;
            boolean timed = subtitle.isTimed();
            String str = "";
            if (timed && duration <= 0) {
                // a timed cue without duration clears the current text
                JSONObject clearCue = new JSONObject().put("t", "");
                novaPlayer.sendCues(clearCue);
                return;
            }
            if (subtitle.isTimed()) {
                // The cue's duration and arrival time are recorded; the clearing timer is
                // scheduled only while playing.
                novaPlayer.cueRemainingMs = duration;
                novaPlayer.cueClockStartMs = System.currentTimeMillis();
                if (novaPlayer.playing) {
                    novaPlayer.handler.postDelayed(novaPlayer.cueRunnable, duration);
                }
            }
            if (subtitle.isBitmap()) {
                Bitmap bitmap = subtitle.getBitmap();
                if (bitmap != null) {
                    Rect bounds = subtitle.getBounds();
                    int frameWidth = subtitle.getFrameWidth();
                    // The frame size falls back to the bitmap's own size when the engine reports 0
                    // or a negative value.
                    int width = frameWidth > 0 ? frameWidth : bitmap.getWidth();
                    int frameHeight = subtitle.getFrameHeight();
                    int height = frameHeight > 0 ? frameHeight : bitmap.getHeight();
                    // Bitmap cues are built on subtitleExecutor and carry cueId; a bitmap subtitle
                    // whose bitmap is null sends nothing.
                    novaPlayer.subtitleExecutor.execute(new SubtitleSnapshotTask(bitmap, novaPlayer, bounds, width, height, cueId));
                    return;
                }
            } else {
                String text = subtitle.getText();
                if (text != null) {
                    str = text;
                }
                // A null text becomes an empty cue, and surrounding whitespace is trimmed.
                JSONObject textCue = new JSONObject().put("t", StringsKt.trim(str).toString());
                novaPlayer.sendCues(textCue);
            }
        } catch (Throwable error) {
            // Anything thrown in the handler is rethrown unchanged, without being wrapped.
            throw rethrow(error);
        }
    }

    /**
     * The unchecked generic cast lets a checked Throwable be thrown from a method that declares
     * none.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
