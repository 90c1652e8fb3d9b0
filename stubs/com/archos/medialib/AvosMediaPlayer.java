/*
 * Stand-in for the Archos medialib's AvosMediaPlayer (the native FFmpeg player behind the Nova
 * engine). It decodes nothing. prepareAsync reads the source with the given headers on a
 * background thread and answers, on the main looper, onError (1003 cannot connect, 1001 not found)
 * or the video size and onPrepared; the tracks of an HLS master playlist fill the metadata. Track
 * selection, pause/start, seek, speed and subtitle delay are kept; the position advances with the
 * clock while playing, and a stream of known length reports completion at its end.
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
import java.util.HashMap;
import java.util.Map;

public class AvosMediaPlayer implements IMediaPlayer {
    private static final int READ_LIMIT = 1 << 20;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnPreparedListener preparedListener;
    private OnCompletionListener completionListener;
    private OnErrorListener errorListener;
    private OnInfoListener infoListener;
    private OnVideoSizeChangedListener videoSizeListener;
    private OnSeekCompleteListener seekCompleteListener;
    private OnSubtitleListener subtitleListener;
    private String source;
    private Map<String, String> headers = new HashMap<>();
    private SurfaceHolder display;
    private boolean screenOnWhilePlaying;
    private HlsPlaylist playlist;
    private boolean released;
    private boolean playing;
    private long positionMs;
    private long sinceMs;
    private float speed = 1f;
    private int audioTrack = -1;
    private int subtitleTrack = -1;
    private int subtitleDelay;

    private final Runnable completion = () -> {
        OnCompletionListener listener;
        synchronized (this) {
            if (released || !playing) return;
            positionMs = playlist.durationMs;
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
        this.headers = headers == null ? new HashMap<>() : new HashMap<>(headers);
    }

    public synchronized void setDisplay(SurfaceHolder holder) {
        display = holder;
    }

    public synchronized void setScreenOnWhilePlaying(boolean screenOn) {
        screenOnWhilePlaying = screenOn;
    }

    public synchronized void prepareAsync() {
        if (source == null) throw new IllegalStateException("no data source");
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
            URLConnection connection = new URL(path).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            for (Map.Entry<String, String> header : requestHeaders.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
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
        HlsPlaylist parsed = HlsPlaylist.parse(body);
        int error = what;
        int errorExtra = extra;
        String errorText = text;
        handler.post(() -> prepared(parsed, error, errorExtra, errorText));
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

    private void prepared(HlsPlaylist parsed, int what, int extra, String text) {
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
                audioTrack = defaultTrack(parsed, parsed.audio.isEmpty() ? -1 : 0, true);
                subtitleTrack = defaultTrack(parsed, -1, false);
            }
        }
        if (what != 0) {
            if (onError != null) onError.onError(this, what, extra, text);
            return;
        }
        for (HlsPlaylist.Track track : parsed.video) {
            if (track.width > 0 && track.height > 0) {
                if (onVideoSize != null) onVideoSize.onVideoSizeChanged(this, track.width, track.height);
                break;
            }
        }
        if (onPrepared != null) onPrepared.onPrepared(this);
    }

    private static int defaultTrack(HlsPlaylist parsed, int fallback, boolean audio) {
        java.util.List<HlsPlaylist.Track> tracks = audio ? parsed.audio : parsed.text;
        for (int i = 0; i < tracks.size(); i++) {
            if (tracks.get(i).isDefault) return i;
        }
        return fallback;
    }

    private long position() {
        long now = SystemClock.uptimeMillis();
        long position = playing ? positionMs + (long) ((now - sinceMs) * speed) : positionMs;
        long duration = playlist == null ? -1 : playlist.durationMs;
        return duration >= 0 ? Math.min(position, duration) : position;
    }

    /** Schedules the completion of a stream that ends, from the current position and speed. */
    private void schedule() {
        handler.removeCallbacks(completion);
        if (playing && playlist.durationMs >= 0) {
            handler.postDelayed(completion, (long) Math.ceil((playlist.durationMs - positionMs) / speed));
        }
    }

    public synchronized void start() {
        if (playlist == null || released) throw new IllegalStateException("not prepared");
        positionMs = position();
        sinceMs = SystemClock.uptimeMillis();
        playing = true;
        schedule();
    }

    public synchronized void pause() {
        positionMs = position();
        playing = false;
        handler.removeCallbacks(completion);
    }

    public void seekTo(int ms) {
        OnSeekCompleteListener listener;
        synchronized (this) {
            if (playlist == null || released) throw new IllegalStateException("not prepared");
            positionMs = playlist.durationMs >= 0 ? Math.min(Math.max(ms, 0), playlist.durationMs) : Math.max(ms, 0);
            sinceMs = SystemClock.uptimeMillis();
            schedule();
            listener = seekCompleteListener;
        }
        if (listener != null) {
            handler.post(() -> {
                listener.onSeekComplete(this);
                listener.onAllSeekComplete(this);
            });
        }
    }

    public synchronized void setAvSpeed(float value) {
        positionMs = position();
        sinceMs = SystemClock.uptimeMillis();
        speed = 1f;
        if (playing) schedule();
    }

    public synchronized int getCurrentPosition() {
        return (int) position();
    }

    public synchronized int getDuration() {
        return playlist == null ? -1 : (int) playlist.durationMs;
    }

    public synchronized void setSubtitleDelay(int delayMs) {
        subtitleDelay = delayMs;
    }

    public synchronized boolean setAudioTrack(int index) {
        if (playlist == null || index < 0 || index >= playlist.audio.size()) return false;
        audioTrack = index;
        return true;
    }

    public synchronized boolean setSubtitleTrack(int index) {
        if (playlist == null || index < -1 || index >= playlist.text.size()) return false;
        subtitleTrack = index;
        return true;
    }

    /** Keys as the avos player numbers them: counts at 9000-9002, one block per track from 10000/20000/30000. */
    public synchronized MediaMetadata getMediaMetadata(boolean updateOnly, boolean applyFilter) {
        if (playlist == null) return null;
        MediaMetadata metadata = new MediaMetadata();
        metadata.put(8201, audioTrack);
        metadata.put(8202, subtitleTrack);
        metadata.put(9000, playlist.video.size());
        metadata.put(9001, playlist.audio.size());
        metadata.put(9002, playlist.text.size());
        for (int i = 0; i < playlist.video.size(); i++) {
            HlsPlaylist.Track track = playlist.video.get(i);
            metadata.put(10000 + i * 15, track.codec);
            metadata.put(10001 + i * 15, track.width);
            metadata.put(10002 + i * 15, track.height);
        }
        for (int i = 0; i < playlist.audio.size(); i++) {
            HlsPlaylist.Track track = playlist.audio.get(i);
            metadata.put(20000 + i * 9, track.name);
            metadata.put(20001 + i * 9, track.codec);
            metadata.put(20007 + i * 9, track.language);
        }
        for (int i = 0; i < playlist.text.size(); i++) {
            HlsPlaylist.Track track = playlist.text.get(i);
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
