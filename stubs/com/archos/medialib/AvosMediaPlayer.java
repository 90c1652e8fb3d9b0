/*
 * Stand-in for the Archos medialib's AvosMediaPlayer (the native FFmpeg player behind the Nova
 * engine). It decodes nothing. prepareAsync reads the source with the given headers on a
 * background thread and answers, on the main looper, onError (1003 cannot connect, 1001 not found)
 * or the video size and onPrepared; the tracks of an HLS master playlist (read by the shared
 * hls.MasterPlaylist) fill the metadata. Track selection, pause/start, seek, speed and subtitle
 * delay are kept; the position advances with the clock while playing, and a stream of known
 * length (a media playlist that ends) reports completion at its end. The selected subtitle
 * rendition's WebVTT cues (read by hls.WebVtt) go to the subtitle listener at their start, moved
 * by the subtitle delay, as timed text; a seek reports 701 and then 702 to the info listener.
 */
package com.archos.medialib;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.SurfaceHolder;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import hls.MasterPlaylist;
import hls.WebVtt;

/**
 * Keeps all playback state under the instance lock; each callback copies the listener it needs
 * while holding the lock and calls it afterwards, on the main looper. prepareAsync reads whatever
 * setDataSource2 last stored, and start and seekTo throw IllegalStateException until a successful
 * prepare has set the playlist, which a failed prepare leaves null. The position is computed
 * rather than ticked: start, pause, seekTo and setAvSpeed rebase positionMs and sinceMs, and
 * position() adds the elapsed uptime times the speed, capped at the duration. After such a change
 * the completion and next-cue posts are rescheduled. release sets released and drops every post,
 * and results arriving later from the background threads check that flag before touching state.
 */
public class AvosMediaPlayer implements IMediaPlayer {
    private static final int READ_LIMIT = 1 << 20;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnPreparedListener preparedListener;
    private OnCompletionListener completionListener;
    private OnErrorListener errorListener;
    private OnVideoSizeChangedListener videoSizeListener;
    private OnSeekCompleteListener seekCompleteListener;
    private OnInfoListener infoListener;
    private OnSubtitleListener subtitleListener;
    private String source;
    private Map<String, String> headers;
    private MasterPlaylist playlist;
    private final List<MasterPlaylist.Rendition> audio = new ArrayList<>();
    private final List<MasterPlaylist.Rendition> text = new ArrayList<>();
    private long durationMs = -1;
    private boolean released;
    private boolean playing;
    private long positionMs;
    private long sinceMs;
    private float speed = 1f;
    private int audioTrack = -1;
    private int subtitleTrack = -1;
    private int subtitleDelay;
    /** The cues of the selected subtitle track, and the index of the next one to send. */
    private List<WebVtt.Cue> cues = Collections.emptyList();
    private int cueIndex;
    private final Runnable cueTask = this::sendCue;

    private final Runnable completion = () -> {
        OnCompletionListener listener;
        synchronized (this) {
            if (released || !playing) return;
            positionMs = durationMs;
            playing = false;
            listener = completionListener;
        }
        if (listener != null) listener.onCompletion(this);
    };

    public synchronized void setOnPreparedListener(OnPreparedListener listener) {
        preparedListener = listener;
    }

    public synchronized void setOnCompletionListener(OnCompletionListener listener) {
        completionListener = listener;
    }

    public synchronized void setOnErrorListener(OnErrorListener listener) {
        errorListener = listener;
    }

    public synchronized void setOnInfoListener(OnInfoListener listener) {
        infoListener = listener;
    }

    public synchronized void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        videoSizeListener = listener;
    }

    public synchronized void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        seekCompleteListener = listener;
    }

    public synchronized void setOnSubtitleListener(OnSubtitleListener listener) {
        subtitleListener = listener;
    }

    public synchronized void setDataSource2(String path, Map<String, String> headers) throws IOException {
        new URL(path);
        source = path;
        this.headers = headers;
    }

    /** No picture is drawn. */
    public void setDisplay(SurfaceHolder holder) {
    }

    public void setScreenOnWhilePlaying(boolean screenOn) {
    }

    public synchronized void prepareAsync() {
        String path = source;
        Map<String, String> requestHeaders = headers;
        new Thread(() -> open(path, requestHeaders), "avos-prepare").start();
    }

    private void open(String path, Map<String, String> requestHeaders) {
        int what = 0;
        int extra = 0;
        String text = null;
        String body = "";
        try {
            URLConnection connection = connect(path, requestHeaders);
            int status = connection instanceof HttpURLConnection ? ((HttpURLConnection) connection).getResponseCode() : 200;
            if (status >= 400) {
                what = 1001;
                extra = status;
            } else {
                body = read(connection.getInputStream());
            }
            if (connection instanceof HttpURLConnection) ((HttpURLConnection) connection).disconnect();
        } catch (FileNotFoundException e) {
            what = 1001;
            text = e.toString();
        } catch (IOException e) {
            what = 1003;
            text = e.toString();
        }
        MasterPlaylist read = MasterPlaylist.parse(body);
        MasterPlaylist parsed = read == null ? new MasterPlaylist() : read;
        int error = what;
        int errorExtra = extra;
        String errorText = text;
        handler.post(() -> prepared(parsed, error, errorExtra, errorText));
    }

    private static URLConnection connect(String path, Map<String, String> requestHeaders) throws IOException {
        URLConnection connection = new URL(path).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        for (Map.Entry<String, String> header : requestHeaders.entrySet()) {
            connection.setRequestProperty(header.getKey(), header.getValue());
        }
        return connection;
    }

    private static String read(InputStream in) throws IOException {
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while (out.size() < READ_LIMIT && (n = stream.read(buffer)) > 0) out.write(buffer, 0, n);
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    private void prepared(MasterPlaylist parsed, int what, int extra, String message) {
        OnErrorListener onError;
        OnPreparedListener onPrepared;
        OnVideoSizeChangedListener onVideoSize;
        synchronized (this) {
            if (released) return;
            onError = errorListener;
            onPrepared = preparedListener;
            onVideoSize = videoSizeListener;
            if (what == 0) {
                playlist = parsed;
                durationMs = parsed.durationUs < 0 ? -1 : parsed.durationUs / 1000;
                for (MasterPlaylist.Rendition media : parsed.media) {
                    if ("AUDIO".equals(media.type)) audio.add(media);
                    if ("SUBTITLES".equals(media.type)) text.add(media);
                }
                audioTrack = defaultTrack(audio, audio.isEmpty() ? -1 : 0);
                subtitleTrack = defaultTrack(text, -1);
                loadCues();
            }
        }
        if (what != 0) {
            if (onError != null) onError.onError(this, what, extra, message);
            return;
        }
        for (MasterPlaylist.Rendition track : parsed.variants) {
            if (track.width > 0 && track.height > 0) {
                if (onVideoSize != null) onVideoSize.onVideoSizeChanged(this, track.width, track.height);
                break;
            }
        }
        if (onPrepared != null) onPrepared.onPrepared(this);
    }

    private static int defaultTrack(List<MasterPlaylist.Rendition> tracks, int fallback) {
        for (int i = 0; i < tracks.size(); i++) {
            if (tracks.get(i).isDefault) return i;
        }
        return fallback;
    }

    /** Reads the selected subtitle track's cues on a background thread; none while subtitles are off. */
    private void loadCues() {
        int track = subtitleTrack;
        cues = Collections.emptyList();
        handler.removeCallbacks(cueTask);
        if (track < 0 || text.get(track).uri == null) return;
        String base = source;
        String uri = text.get(track).uri;
        Map<String, String> requestHeaders = headers;
        new Thread(() -> {
            List<WebVtt.Cue> loaded;
            try {
                loaded = WebVtt.read(base, uri, url -> read(connect(url, requestHeaders).getInputStream()));
            } catch (IOException e) {
                loaded = Collections.emptyList();
            }
            synchronized (this) {
                if (released || subtitleTrack != track) return;
                cues = loaded;
                scheduleCues();
            }
        }, "avos-subtitles").start();
    }

    /** Posts the first cue that has not ended at the position, its times moved by the subtitle delay. */
    private void scheduleCues() {
        long position = position();
        cueIndex = 0;
        while (cueIndex < cues.size() && cues.get(cueIndex).endMs + subtitleDelay <= position) cueIndex++;
        postCue();
    }

    private void postCue() {
        handler.removeCallbacks(cueTask);
        if (playing && cueIndex < cues.size()) {
            long at = cues.get(cueIndex).startMs + subtitleDelay;
            handler.postDelayed(cueTask, Math.max(0L, (long) Math.ceil((at - position()) / speed)));
        }
    }

    private void sendCue() {
        OnSubtitleListener listener;
        WebVtt.Cue cue;
        synchronized (this) {
            if (released || !playing || cueIndex >= cues.size()) return;
            cue = cues.get(cueIndex++);
            listener = subtitleListener;
            postCue();
        }
        if (listener != null) listener.onSubtitle(this, new TextSubtitle(cue));
    }

    /** A decoded timed text cue. */
    private static final class TextSubtitle extends Subtitle {
        private final WebVtt.Cue cue;

        TextSubtitle(WebVtt.Cue cue) {
            this.cue = cue;
        }

        public boolean isTimed() {
            return true;
        }

        public int getDuration() {
            return (int) (cue.endMs - cue.startMs);
        }

        public boolean isBitmap() {
            return false;
        }

        public android.graphics.Bitmap getBitmap() {
            return null;
        }

        public android.graphics.Rect getBounds() {
            return null;
        }

        public String getText() {
            return cue.text;
        }

        public int getFrameWidth() {
            return 0;
        }

        public int getFrameHeight() {
            return 0;
        }
    }

    private long position() {
        long now = SystemClock.uptimeMillis();
        long position = playing ? positionMs + (long) ((now - sinceMs) * speed) : positionMs;
        return durationMs >= 0 ? Math.min(position, durationMs) : position;
    }

    /** Schedules the completion of a stream that ends, from the current position and speed. */
    private void schedule() {
        handler.removeCallbacks(completion);
        if (playing && durationMs >= 0) {
            handler.postDelayed(completion, (long) Math.ceil((durationMs - positionMs) / speed));
        }
    }

    public synchronized void start() {
        if (playlist == null || released) throw new IllegalStateException("not prepared");
        positionMs = position();
        sinceMs = SystemClock.uptimeMillis();
        playing = true;
        schedule();
        scheduleCues();
    }

    public synchronized void pause() {
        positionMs = position();
        playing = false;
        handler.removeCallbacks(completion);
        handler.removeCallbacks(cueTask);
    }

    public synchronized void seekTo(int ms) {
        if (playlist == null || released) throw new IllegalStateException("not prepared");
        positionMs = durationMs >= 0 ? Math.min(Math.max(ms, 0), durationMs) : Math.max(ms, 0);
        sinceMs = SystemClock.uptimeMillis();
        schedule();
        OnSeekCompleteListener listener = seekCompleteListener;
        OnInfoListener info = infoListener;
        handler.post(() -> {
            if (info != null) info.onInfo(this, 701, 0);
            if (listener != null) {
                listener.onSeekComplete(this);
                listener.onAllSeekComplete(this);
            }
            if (info != null) info.onInfo(this, 702, 0);
        });
        // Posted after the seek's callbacks, so the cue that the seek lands on is not cleared by them.
        scheduleCues();
    }

    public synchronized void setAvSpeed(float value) {
        positionMs = position();
        sinceMs = SystemClock.uptimeMillis();
        speed = value;
        if (playing) schedule();
        scheduleCues();
    }

    public synchronized int getCurrentPosition() {
        return (int) position();
    }

    public synchronized int getDuration() {
        return (int) durationMs;
    }

    public synchronized void setSubtitleDelay(int delayMs) {
        subtitleDelay = delayMs;
        scheduleCues();
    }

    public synchronized boolean setAudioTrack(int index) {
        if (playlist == null || index < 0 || index >= audio.size()) return false;
        audioTrack = index;
        return true;
    }

    public synchronized boolean setSubtitleTrack(int index) {
        if (playlist == null || index < -1 || index >= text.size()) return false;
        subtitleTrack = index;
        loadCues();
        return true;
    }

    /** Keys as the avos player numbers them: counts at 9000-9002, one block per track from 10000/20000/30000. */
    public synchronized MediaMetadata getMediaMetadata(boolean updateOnly, boolean applyFilter) {
        if (playlist == null) return null;
        MediaMetadata metadata = new MediaMetadata();
        metadata.put(8201, audioTrack);
        metadata.put(8202, subtitleTrack);
        metadata.put(9000, playlist.variants.size());
        metadata.put(9001, audio.size());
        metadata.put(9002, text.size());
        for (int i = 0; i < playlist.variants.size(); i++) {
            MasterPlaylist.Rendition track = playlist.variants.get(i);
            metadata.put(10000 + i * 15, MasterPlaylist.videoCodec(track.codecs));
            metadata.put(10001 + i * 15, track.width);
            metadata.put(10002 + i * 15, track.height);
        }
        for (int i = 0; i < audio.size(); i++) {
            MasterPlaylist.Rendition track = audio.get(i);
            metadata.put(20000 + i * 9, track.name);
            metadata.put(20001 + i * 9, MasterPlaylist.audioCodec(playlist.codecsOfGroup(track.groupId)));
            metadata.put(20007 + i * 9, track.language);
        }
        for (int i = 0; i < text.size(); i++) {
            MasterPlaylist.Rendition track = text.get(i);
            metadata.put(30000 + i * 6, track.name);
            metadata.put(30002 + i * 6, false);
            metadata.put(30004 + i * 6, track.language);
        }
        return metadata;
    }

    public synchronized void release() {
        released = true;
        playing = false;
        handler.removeCallbacksAndMessages(null);
    }
}
