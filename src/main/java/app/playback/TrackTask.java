/*
 * Runs one of two steps on a NovaPlayer's AvosMediaPlayer; which one is fixed by the constructor
 * used. The constructor that takes the player first sets the data source, and the one that takes a
 * String first selects a track. Both catch every Throwable. The source step always posts its
 * result to the engine's handler, carrying the generation number it was created with, so later
 * stages can drop it if the engine has moved on.
 */
package app.playback;

import android.os.Handler;
import android.util.Log;

import com.archos.medialib.AvosMediaPlayer;

import java.io.Serializable;
import java.util.HashMap;

public final class TrackTask implements Runnable {
    public final int action;
    public final AvosMediaPlayer player;
    public final String value;
    public final Serializable extra;
    public final NovaPlayer engine;
    public final int number;

    /**
     * Builds action 1: value is the stream URL, extra the request headers and number the
     * generation.
     */
    public TrackTask(AvosMediaPlayer player, String value, HashMap extra, NovaPlayer engine, int number) {
        this.action = 1;
        this.player = player;
        this.value = value;
        this.extra = extra;
        this.engine = engine;
        this.number = number;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.action) {
            case 0:
                String trackType = this.value;
                AvosMediaPlayer avosMediaPlayer = this.player;
                int trackIndex = this.number;
                String label = (String) this.extra;
                NovaPlayer novaPlayer = this.engine;
                try {
                    boolean selected;
                    // Any type other than "text" is treated as audio, so "video" would call
                    // setAudioTrack.
                    if (trackType.equals("text")) {
                        selected = avosMediaPlayer.setSubtitleTrack(trackIndex);
                    } else {
                        selected = avosMediaPlayer.setAudioTrack(trackIndex);
                    }
                    Log.i("AquaPlay", "nova track " + trackType + " -> " + label + ": engine said " + selected);
                    // Indices are recorded only when the engine accepted the change; PlayerTask
                    // action 1 is then posted and refreshes tracks only if this player is still
                    // current.
                    if (selected) {
                        if (trackType.equals("text")) {
                            novaPlayer.selectedText = trackIndex;
                        } else {
                            novaPlayer.selectedAudio = trackIndex;
                        }
                        novaPlayer.handler.post(new PlayerTask(novaPlayer, avosMediaPlayer));
                    }
                } catch (Throwable error) {
                    Log.w("AquaPlay", "nova selectTrack: " + error);
                }
                break;
            default:
                AvosMediaPlayer sourcePlayer = this.player;
                String url = this.value;
                HashMap headers = (HashMap) this.extra;
                NovaPlayer sourceEngine = this.engine;
                Handler handler = sourceEngine.handler;
                int generation = this.number;
                try {
                    // On success PrepareStartTask action 0 is posted, which prepares only if the
                    // generation still matches; on failure FailTask action 0 carries the error and
                    // the generation to the handler.
                    sourcePlayer.setDataSource2(url, headers);
                    handler.post(new PrepareStartTask(generation, sourceEngine, sourcePlayer));
                } catch (Throwable error) {
                    handler.post(new FailTask(generation, sourceEngine, error, 0));
                }
                break;
        }
    }

    /**
     * Builds action 0: value is the track type, number the track index and extra a label used only
     * in the log line.
     */
    public TrackTask(String value, AvosMediaPlayer player, int number, String extra, NovaPlayer engine) {
        this.action = 0;
        this.value = value;
        this.player = player;
        this.number = number;
        this.extra = extra;
        this.engine = engine;
    }
}
