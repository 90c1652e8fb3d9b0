/*
 * Stand-in for media3 ExoPlayerImpl. It keeps a playlist (o), a playback info (Z) and its listeners
 * (l), called on the main looper. prepare reports BUFFERING and reads the current item on a loader
 * thread: READY when the read succeeds (the position then runs with the clock while play-when-ready
 * is set, and a stream of known duration ends), IDLE with an error when it fails. The item's track
 * groups go through the track selector (h), again whenever its parameters change. No decoding: a
 * stream with a picture reports its first frame as soon as it is READY. The WebVTT cues of the
 * selected text track are read on a loader thread and handed to the renderers, which are driven
 * with t while playing and once after each change (such as a seek).
 *
 * Members the tree calls: I verifyApplicationThread, n getPlayWhenReady, o getPlaybackState,
 * i getCurrentPosition, h getCurrentMediaItemIndex, q isPlayingAd, A setPlayWhenReady, u prepare,
 * v release, c setPlaybackSpeed, B setTrackSelectionParameters, z setMediaSources, b setMediaItem,
 * E stopInternal, x/C/t the surface (no video output here), l/e/j/w/s/r/G the playlist and playback
 * info internals, F updatePlayWhenReady; fields S audio session, Z, C pending acks, o holders,
 * H shuffle order, a_2/n_3 window/period, k internal player, h track selector, r analytics, j/i the
 * playback info update listener and handler, y audio focus, l listeners, v component listener, N/O
 * surface holder.
 */
package u;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Pair;
import android.view.SurfaceHolder;

import com.google.common.collect.ImmutableList;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

public final class y_2 extends T.d_2 {
    private static final long TIME_UNSET = -9223372036854775807L;
    private static final J.TrackSelectorResult NO_TRACKS =
            new J.TrackSelectorResult(new n.Y_2(ImmutableList.of()), null);
    private static final G.D_2 PLACEHOLDER = new G.D_2(new Object());

    public V_2 Z;
    public int C;
    public final ArrayList o = new ArrayList();
    public G.e0_2 H = new G.e0_2();
    public final n.P_2 a_2 = new n.P_2();
    public final n.O_2 n_3 = new n.O_2();
    public final E_2 k;
    public final J.s_2 h;
    public final v.d_2 r = new v.d_2();
    public final PlaybackInfoUpdateListener j;
    public final q.t_2 i;
    public final c_2 y;
    public final q.ListenerSet<n.K_2> l = new q.ListenerSet<>();
    public final v_2 v;
    public SurfaceHolder N;
    public boolean O;
    public int S;
    /** Set by setVolume (tiles: CueUpdateTask, MuteTileTask). */
    public float volume = 1f;
    /** Read only by loader.TaskRunnable kinds 7, 8, 11 and 13 (kind 11 comes only while an ad plays). */
    public engine.Messages messages;
    public analytics.AnalyticsCollector analytics;
    public boolean positionPending;
    public int pendingPosition;
    public int pendingWindow;
    public int pendingWindowIndex;
    public long pendingPositionUs;

    public final G.C_2 mediaSourceFactory;
    public final ArrayList renderers = new ArrayList();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable endCheck = this::checkEnded;
    private final Runnable render = this::render;
    private boolean playWhenReady;
    private float speed = 1f;
    public boolean released;
    private int maskingWindowIndex = -1;
    private long maskingPositionMs;
    private long anchorPositionUs;
    private long anchorRealtimeMs;
    private int loadGeneration;
    private MediaSourceHolder loadingHolder;
    private G.SourceInfo loaded;
    private long durationUs = TIME_UNSET;
    private n.b0_2 videoSize = new n.b0_2(0, 0);
    private boolean firstFrameRendered;
    private int textGeneration;
    private n.S_2 textGroup;

    public y_2(l_2 builder) {
        Context context = builder.a;
        h = builder.e != null ? (J.s_2) builder.e.get() : new J.s_2(context);
        mediaSourceFactory = (G.C_2) builder.d.get();
        v = new v_2(this);
        y = new c_2(v);
        j = new PlaybackInfoUpdateListener(this);
        i = new q.t_2(handler);
        k = new E_2(this);
        Z = new V_2(new Y_2(o, H), PLACEHOLDER, 1, null, NO_TRACKS, 0L);
        S = ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).generateAudioSessionId();
        ((A.g_2) builder.c.get()).a(context, v, Looper.getMainLooper(), renderers);
        h.invalidationListener = this::reselect;
    }

    public void I() {
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }

    public void setVideoTextureView(android.view.TextureView view) {
        C(view);
    }

    /** getCurrentTimeline. */
    public n.Q_2 currentTimeline() {
        return Z.a;
    }

    public boolean n() {
        return playWhenReady;
    }

    public int o() {
        return Z.e;
    }

    public long i() {
        return Z.a.p() ? maskingPositionMs : positionUs() / 1000;
    }

    /** The duration in ms, or C.TIME_UNSET. */
    public long getDuration() {
        return durationUs == TIME_UNSET ? TIME_UNSET : durationUs / 1000;
    }

    public int h() {
        int index = l(Z);
        return index == -1 ? 0 : index;
    }

    public boolean q() {
        return false;
    }

    public void A(boolean playWhenReady) {
        boolean wasPlaying = isPlaying();
        V_2 now = current();
        this.playWhenReady = playWhenReady;
        apply(now, wasPlaying);
    }

    public void F(int playerCommand, int reason, boolean playWhenReady) {
        A(playWhenReady && playerCommand != -1);
    }

    @Override
    public void c(float speed) {
        V_2 now = current();
        this.speed = speed;
        apply(now, isPlaying());
    }

    public void u() {
        if (Z.e != 1) return;
        boolean wasPlaying = isPlaying();
        V_2 now = current();
        int state = now.a.p() ? 4 : 2;
        apply(new V_2(now.a, now.b, state, null, now.i, now.r), wasPlaying);
        if (state == 2) startLoad();
    }

    public void v() {
        released = true;
        cancelLoad();
        handler.removeCallbacksAndMessages(null);
        k.o.a.removeCallbacksAndMessages(null);
        x();
        l.clear();
    }

    public void B(J.l_2 parameters) {
        h.a(parameters);
    }

    public void z(List mediaSources) {
        cancelLoad();
        o.clear();
        for (Object source : mediaSources) o.add(new MediaSourceHolder((G.a) source));
        Y_2 timeline = new Y_2(o, H);
        boolean wasPlaying = isPlaying();
        int state = Z.e == 1 ? 1 : timeline.p() ? 4 : 2;
        G.D_2 periodId = timeline.p() ? PLACEHOLDER : new G.D_2(((MediaSourceHolder) o.get(0)).uid);
        loaded = null;
        durationUs = TIME_UNSET;
        videoSize = new n.b0_2(0, 0);
        firstFrameRendered = false;
        apply(new V_2(timeline, periodId, state, null, NO_TRACKS, 0L), wasPlaying);
        if (state == 2) startLoad();
    }

    public void b(n.z_2 mediaItem) {
        z(Collections.singletonList(mediaSourceFactory.b(mediaItem)));
    }

    public void E(n.H_2 error) {
        cancelLoad();
        boolean wasPlaying = isPlaying();
        V_2 now = current();
        apply(new V_2(now.a, now.b, 1, error, NO_TRACKS, now.r), wasPlaying);
    }

    public void x() {
        if (N != null) N.removeCallback(v);
        N = null;
    }

    public void C(Object videoOutput) {
    }

    public void t(int width, int height) {
    }

    public int l(V_2 info) {
        return info.a.p() ? maskingWindowIndex : info.a.g(info.b.a, n_3).c;
    }

    public long e(V_2 info) {
        return info.a.p() ? maskingPositionMs : j(info) / 1000;
    }

    public long j(V_2 info) {
        if (info.a.p()) return q.w_2.I(maskingPositionMs);
        return info == Z ? positionUs() : info.r;
    }

    public void w(int count) {
        for (int index = 0; index < count; index++) o.remove(0);
    }

    public Pair s(n.Q_2 timeline, int windowIndex, long positionMs) {
        if (timeline.p()) {
            maskingWindowIndex = windowIndex;
            maskingPositionMs = positionMs == TIME_UNSET ? 0L : positionMs;
            return null;
        }
        if (windowIndex == -1 || windowIndex >= timeline.o()) {
            windowIndex = 0;
            positionMs = TIME_UNSET;
        }
        return timeline.i(a_2, n_3, windowIndex, q.w_2.I(positionMs));
    }

    public V_2 r(V_2 info, n.Q_2 timeline, Pair periodPosition) {
        if (timeline.p()) {
            return new V_2(timeline, PLACEHOLDER, info.e, info.f, NO_TRACKS, q.w_2.I(maskingPositionMs));
        }
        Object uid = periodPosition.first;
        boolean samePeriod = uid.equals(info.b.a);
        return new V_2(timeline, samePeriod ? info.b : new G.D_2(uid), info.e, info.f,
                samePeriod ? info.i : NO_TRACKS, (Long) periodPosition.second);
    }

    public void G(V_2 info, int timelineChangeReason, int playWhenReadyChangeReason, boolean positionDiscontinuity,
            int discontinuityReason, long discontinuityWindowStartPositionUs, int oldMaskingMediaItemIndex) {
        apply(info, isPlaying());
    }

    /** Message 3 done on the internal handler: the seek ends buffering once the item is read. */
    void onSeekDone() {
        if (!released && Z.e == 2 && loaded != null) {
            V_2 now = current();
            apply(new V_2(now.a, now.b, 3, null, now.i, now.r), isPlaying());
        }
    }

    /** Message 20 done on the internal handler: an item being read that left the playlist is dropped. */
    void onItemsRemoved() {
        if (loadingHolder != null && !o.contains(loadingHolder)) cancelLoad();
    }

    private boolean isPlaying() {
        return Z.e == 3 && playWhenReady;
    }

    private long positionUs() {
        long position = anchorPositionUs;
        if (isPlaying() && !released) {
            position += (long) ((SystemClock.elapsedRealtime() - anchorRealtimeMs) * 1000L * speed);
        }
        return durationUs != TIME_UNSET && position > durationUs ? durationUs : position;
    }

    /** The playback info with its position brought up to now. */
    private V_2 current() {
        return new V_2(Z.a, Z.b, Z.e, Z.f, Z.i, Z.a.p() ? Z.r : positionUs());
    }

    /** Makes info the playback info and tells the listeners what changed. */
    private void apply(V_2 info, boolean wasPlaying) {
        V_2 old = Z;
        Z = info;
        anchorPositionUs = info.r;
        anchorRealtimeMs = SystemClock.elapsedRealtime();
        if (info.f != null && info.f != old.f) l.send(listener -> listener.m(info.f));
        if (info.i != old.i) {
            l.send(listener -> listener.t(info.i.d));
            selectText(info.i);
        }
        if (info.e != old.e) l.send(listener -> listener.c(info.e));
        boolean playing = isPlaying();
        if (playing != wasPlaying) l.send(listener -> listener.I(playing));
        handler.removeCallbacks(endCheck);
        if (playing && durationUs != TIME_UNSET) {
            long remainingMs = (durationUs - positionUs()) / 1000;
            handler.postDelayed(endCheck, Math.max(1L, (long) Math.ceil(remainingMs / speed)));
        }
        handler.post(render);
    }

    /** Drives every renderer at the position: once, and again every 10 ms while playing. */
    private void render() {
        handler.removeCallbacks(render);
        for (Object renderer : renderers) ((Z_2) renderer).t(positionUs(), SystemClock.elapsedRealtime() * 1000);
        if (isPlaying()) handler.postDelayed(render, 10);
    }

    /** Hands the renderers the cues of the selected text track, read on a loader thread; none when text is off. */
    private void selectText(J.TrackSelectorResult tracks) {
        n.S_2 selected = null;
        for (n.X_2 group : tracks.d.a) {
            if (group.b.c == 3 && group.e[0] && loaded != null && loaded.text.containsKey(group.b)) selected = group.b;
        }
        if (selected == textGroup) return;
        textGroup = selected;
        int generation = ++textGeneration;
        if (selected == null) {
            handCues(generation, Collections.emptyList());
            return;
        }
        Callable<List<hls.WebVtt.Cue>> reader = loaded.text.get(selected);
        Thread thread = new Thread(() -> {
            List<hls.WebVtt.Cue> cues;
            try {
                cues = reader.call();
            } catch (Exception e) {
                cues = Collections.emptyList();
            }
            List<hls.WebVtt.Cue> read = cues;
            handler.post(() -> handCues(generation, read));
        }, "ExoPlayer:Text");
        thread.setDaemon(true);
        thread.start();
    }

    private void handCues(int generation, List<hls.WebVtt.Cue> cues) {
        if (released || generation != textGeneration) return;
        for (Object renderer : renderers) ((Z_2) renderer).u(A.TextRenderer.MSG_CUES, cues);
        handler.post(render);
    }

    private void checkEnded() {
        if (released || !isPlaying()) return;
        V_2 now = current();
        apply(now.r >= durationUs ? now.g(4) : now, true);
    }

    private void startLoad() {
        MediaSourceHolder holder = (MediaSourceHolder) o.get(Math.max(0, l(Z)));
        int generation = ++loadGeneration;
        loadingHolder = holder;
        Thread loader = new Thread(() -> {
            Object result;
            try {
                result = holder.source.load();
            } catch (Throwable e) {
                result = e;
            }
            Object outcome = result;
            handler.post(() -> onLoaded(generation, outcome));
        }, "ExoPlayer:Loader");
        loader.setDaemon(true);
        loader.start();
    }

    private void cancelLoad() {
        loadGeneration++;
        loadingHolder = null;
    }

    private void onLoaded(int generation, Object result) {
        if (released || generation != loadGeneration) return;
        loadingHolder = null;
        V_2 now = current();
        if (result instanceof Throwable) {
            Throwable cause = (Throwable) result;
            int code = cause instanceof s.a ? ((s.a) cause).reason
                    : cause instanceof n.G_2 ? 3002 : cause instanceof IOException ? 2000 : 1000;
            apply(new V_2(now.a, now.b, 1, new n.H_2("Source error", cause, code), NO_TRACKS, now.r), isPlaying());
            return;
        }
        loaded = (G.SourceInfo) result;
        durationUs = loaded.durationUs;
        J.TrackSelectorResult tracks = h.selectTracks(loaded.groups);
        apply(new V_2(now.a, now.b, now.e == 2 ? 3 : now.e, null, tracks, now.r), isPlaying());
        reportVideo(tracks);
    }

    /** The track selector's parameters changed: select again and report the tracks. */
    private void reselect() {
        if (released || loaded == null) return;
        V_2 now = current();
        J.TrackSelectorResult tracks = h.selectTracks(loaded.groups);
        apply(new V_2(now.a, now.b, now.e, now.f, tracks, now.r), isPlaying());
        reportVideo(tracks);
    }

    private void reportVideo(J.TrackSelectorResult tracks) {
        n.q_2 format = tracks.video;
        if (format != null && format.r > 0 && format.s > 0 && (format.r != videoSize.a || format.s != videoSize.b)) {
            n.b0_2 size = new n.b0_2(format.r, format.s);
            videoSize = size;
            l.send(listener -> listener.G(size));
        }
        if (loaded.picture && !firstFrameRendered && Z.e == 3) {
            firstFrameRendered = true;
            l.send(n.K_2::p);
        }
    }
}
