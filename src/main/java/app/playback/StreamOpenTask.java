/*
 * Opens a stream on one of two player hosts, or forwards a call when built with the second
 * constructor (mode 2). Mode 0 resets a NovaPlayer, creates an AvosMediaPlayer, wires
 * generation-tagged listeners and hands data-source setup (TrackTask) to the player executor.
 * Mode 1 reuses or rebuilds the ChannelPlayer engine when the buffer settings change, applies quality limits
 * from the options JSON, loads the media source and restarts the bridge's timers. The meaning of
 * the four Object fields depends on the mode, so the casts in run must match the constructor that
 * was used.
 */
package app.playback;

import android.graphics.Rect;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import androidx.media3.exoplayer.hls.HlsMediaSource;

import com.archos.medialib.AvosMediaPlayer;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public final class StreamOpenTask implements Runnable {
    public final Object host;
    public final Object json;
    public final int mode;
    public final Object tag;
    public final Object url;

    /**
     * Arguments are stored under the same field names, but run reads them differently in each
     * mode. In modes 0 and 1, tag holds play()'s mode or name, url the stream URL and json the
     * hints or options text.
     */
    public StreamOpenTask(String tag, String url, Object host, String json, int mode) {
        this.mode = mode;
        this.tag = tag;
        this.url = url;
        this.host = host;
        this.json = json;
    }

    public StreamOpenTask(D0.x_2 opener, G.I_2 track, G.D_2 callback, G.z_2 ref) {
        this.mode = 2;
        this.tag = opener;
        this.url = track;
        this.json = callback;
        this.host = ref;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                String playMode = (String) this.tag;
                String url = (String) this.url;
                NovaPlayer host = (NovaPlayer) this.host;
                String hintsJson = (String) this.json;
                Log.i("AquaPlay", "nova play [" + playMode + "] " + url);
                // The incremented generation numbers this stream. Every listener and the
                // TrackTask get this value, and listeners compare it with host.generation, so
                // callbacks from a replaced player are ignored.
                int generation = host.generation + 1;
                host.generation = generation;
                // The old player is released before the engine check, so a failed open still
                // leaves no earlier stream playing.
                host.release();

                if (!host.engineReady) {
                    // The generation is already bumped at this point, so late callbacks from the
                    // released player stay ignored.
                    host.fail("Playback error", "engine not loaded: " + host.engineError);
                } else {
                    host.surface.setVisibility(View.VISIBLE);
                    // Host state is cleared to fresh-stream values before buffering is announced,
                    // so readers never see old track lists with the new stream.
                    host.lastError = "";
                    host.videoSize = "";
                    host.trackInfo = "";
                    host.audioTracksJson = "[]";
                    host.textTracksJson = "[]";
                    host.selectedAudio = -1;
                    host.selectedText = -2;
                    host.playbackPosMs = 0L;
                    host.durationMs = 0L;
                    host.prepared = false;
                    host.paused = false;
                    host.setState("buffering");
                    host.listener.combine("buffering", "0");

                    JSONObject hints;
                    try {
                        // An empty hints string is turned into "{}", and malformed JSON falls back
                        // to an empty object, so a bad hint never stops playback.
                        if (hintsJson.length() == 0) {
                            hintsJson = "{}";
                        }

                        hints = new JSONObject(hintsJson);
                    } catch (Exception parseError) {
                        hints = new JSONObject();
                    }

                    HashMap headers = new HashMap();
                    // The default User-Agent goes in first, so a "User-Agent" entry in the hints
                    // headers replaces it.
                    headers.put("User-Agent", "AquaPlay/1.0 (Android TV) ExoPlayer");
                    JSONObject hdr = hints.optJSONObject("headers");
                    if (hdr != null) {
                        Iterator<String> keys = hdr.keys();

                        while (keys.hasNext()) {
                            String key = keys.next();
                            headers.put(key, hdr.optString(key));
                        }
                    }

                    AvosMediaPlayer player;
                    try {
                        // If construction throws, fail is reported and break leaves host.player
                        // unset.
                        player = new AvosMediaPlayer();
                    } catch (Throwable initError) {
                        host.fail("Playback error", initError.toString());
                        break;
                    }

                    host.player = player;
                    // Every listener gets the same generation captured above.
                    player.setOnPreparedListener(new PreparedInfoListener(generation,  host, player));
                    player.setOnCompletionListener(new NovaEventListener(generation, host));
                    player.setOnErrorListener(new NovaEventListener(generation, host));
                    player.setOnInfoListener(new PreparedInfoListener(generation, host, player));
                    player.setOnVideoSizeChangedListener(new VideoSizeListener(generation, host));
                    player.setOnSeekCompleteListener(new SeekListener(generation, host));
                    player.setOnSubtitleListener(new NovaEventListener(generation, host));
                    // TrackTask receives the stream URL together with the merged headers and runs
                    // on the player executor, not on this thread.
                    host.playerExecutor.execute(new TrackTask(player, url, headers, host, generation));
                    // The tick runnable is removed before posting, so only one copy is ever
                    // queued.
                    host.handler.removeCallbacks(host.tickRunnable);
                    host.handler.post(host.tickRunnable);
                }
                break;

            case 1: {
                String name = (String) this.tag;
                String streamUrl = (String) this.url;
                ChannelPlayer bridge = (ChannelPlayer) this.host;
                String options = (String) this.json;
                Log.i("AquaPlay", "play [" + name + "] " + UrlNormalizer.normalizeUrl(streamUrl));
                // Raising cueGeneration invalidates kind-1 cue deliveries still queued for the
                // previous stream.
                ++bridge.cueGeneration;
                bridge.surfaceView.setVisibility(View.VISIBLE);

                u.y_2 engine = bridge.engine;
                // A new player is built when there is none yet or the buffer settings changed.
                if (engine == null || bridge.minBufferMs != bridge.startBufferMs || bridge.maxBufferMs != bridge.stopBufferMs) {
                    if (engine != null) {
                        // The old engine is released before a replacement is built.
                        engine.v();
                    }

                    int playbackBuffer = bridge.minBufferMs;
                    // The values in use are saved, so the next play rebuilds only if minBufferMs
                    // or maxBufferMs change again.
                    bridge.startBufferMs = playbackBuffer;
                    int rebufferBuffer = bridge.maxBufferMs;
                    bridge.stopBufferMs = rebufferBuffer;
                    // The minimum buffer is twice the rebuffer value but at least 15000 ms, e.g.
                    // 5000 gives 15000 and 10000 gives 20000. The maximum passed below is fixed at
                    // 50000.
                    int minBuffer = Math.max(15000, rebufferBuffer * 2);
                    u.h_2.a(playbackBuffer, 0, "bufferForPlaybackMs", "0");
                    u.h_2.a(rebufferBuffer, 0, "bufferForPlaybackAfterRebufferMs", "0");
                    u.h_2.a(minBuffer, playbackBuffer, "minBufferMs", "bufferForPlaybackMs");
                    u.h_2.a(minBuffer, rebufferBuffer, "minBufferMs", "bufferForPlaybackAfterRebufferMs");
                    u.h_2.a(50000, minBuffer, "maxBufferMs", "minBufferMs");
                    K.e_2 allocator = new K.e_2();
                    u.h_2 loadControl = new u.h_2(allocator, minBuffer, 50000, playbackBuffer, rebufferBuffer);
                    i0.e_2 dataSourceFactory = MediaSourceFactory.createDataSourceFactory(null);
                    HlsMediaSource.Factory hlsFactory = new HlsMediaSource.Factory(dataSourceFactory);
                    A.d_2 extractorFactory = MediaSourceFactory.hlsExtractorFactory;
                    // If no shared HLS extractor factory is set, A.l_2.a is used.
                    hlsFactory.b = extractorFactory == null ? A.l_2.a : extractorFactory;
                    bridge.hlsFactory = hlsFactory;
                    J.s_2 trackSelector = new J.s_2(bridge.activity);
                    J.l_2 current = trackSelector.d();
                    J.k_2 defaults = new J.k_2(current);
                    defaults.r = true;
                    trackSelector.a(new J.l_2(defaults));
                    A.g_2 renderers = new WrappingRendererFactory(bridge.activity);
                    renderers.a_2 = true;
                    u.l_2 builder = new u.l_2(bridge.activity, renderers);
                    // Each builder setting comes after q.a.j(!builder.r), and builder.r is set
                    // only at the end, so new settings must stay above that line.
                    q.a.j(!builder.r);
                    builder.f = new G.o_2(1, loadControl);
                    q.a.j(!builder.r);
                    builder.e = new G.o_2(2, trackSelector);
                    B.e_2 upstream = new B.e_2(bridge.activity, dataSourceFactory);
                    D.v_2 sourceSupplier = new D.v_2(3, upstream);
                    O.j_2 extractorsFactory = MediaSourceFactory.extractorsFactory;
                    G.q_2 sourceFactory = new G.q_2(sourceSupplier, extractorsFactory);
                    q.a.j(!builder.r);
                    builder.d = new G.o_2(3, sourceFactory);
                    q.a.j(!builder.r);
                    builder.j = 2;
                    q.a.j(!builder.r);
                    builder.r = true;
                    engine = new u.y_2(builder);

                    // Attach the surface view's holder to the new player.
                    SurfaceView view = bridge.surfaceView;
                    // When there is no view, the engine is given no surface and a size of 0x0.
                    // Otherwise the engine registers for holder callbacks and uses the surface
                    // only if it is already valid.
                    engine.I();
                    SurfaceHolder holder;
                    if (view == null) {
                        holder = null;
                    } else {
                        holder = view.getHolder();
                    }

                    engine.I();
                    if (holder == null) {
                        engine.I();
                        engine.x();
                        engine.C(null);
                        engine.t(0, 0);
                    } else {
                        engine.x();
                        engine.O = true;
                        engine.N = holder;
                        holder.addCallback(engine.v);
                        Surface surface = holder.getSurface();
                        if (surface != null && surface.isValid()) {
                            engine.C(surface);
                            Rect frame = holder.getSurfaceFrame();
                            // The surface frame size is passed on, so the engine knows the current
                            // output size.
                            engine.t(frame.width(), frame.height());
                        } else {
                            engine.C(null);
                            engine.t(0, 0);
                        }
                    }

                    PlayerEventListener reporter = bridge.statusReporter;
                    // The bridge's status reporter is attached only to newly built engines,
                    // because a reused engine already has it.
                    engine.l.a(reporter);
                    bridge.allowFallback = true;
                    // A delayed task holding this track selector is scheduled to run 4 seconds
                    // after each rebuild.
                    bridge.handler.postDelayed(new loader.TaskRunnable(5, bridge, trackSelector), 4000L);
                    bridge.engine = engine;
                    // Mode 6 of PlaybackActionTask falls to its default branch, which calls
                    // applyBoost on the new engine.
                    if (bridge.boostLevel > 0) {
                        bridge.handler.post(new PlaybackActionTask(bridge, 6));
                    }
                }

                // This runs for both reused and rebuilt engines.
                engine.c(1.0F);

                JSONObject config;
                try {
                    // An empty string becomes "{}", and unparsable options fall back to an empty
                    // object.
                    if (options.length() == 0) {
                        options = "{}";
                    }

                    config = new JSONObject(options);
                } catch (Exception parseError) {
                    config = new JSONObject();
                }

                engine.I();
                // The selection starts from the engine's current parameters, is adjusted, and then
                // goes through applyQualityLimits with the options before being set back with
                // engine.B.
                J.l_2 selected = engine.h.d();
                J.k_2 selection = new J.k_2(selected);
                selection.a(3);
                selection.a(1);
                selection.e(false);
                bridge.applyQualityLimits(selection, config);
                engine.B(new J.l_2(selection));
                bridge.lastErrorText = "";
                bridge.videoSizeText = "";
                bridge.trackInfoText = "";
                bridge.videoLevelsJson = "[]";
                bridge.audioTracksJson = "[]";
                bridge.textTracksJson = "[]";
                bridge.setState("buffering");

                try {
                    // When no source can be built, the engine is given an item made from the URL
                    // alone.
                    G.a source = MediaSourceFactory.createMediaSource(bridge.activity, streamUrl, config, bridge.hlsFactory);
                    if (source != null) {
                        engine.I();
                        List sources = Collections.singletonList(source);
                        engine.I();
                        engine.z(sources);
                    } else {
                        engine.b(n.z_2.a(streamUrl));
                    }

                    engine.u();
                    engine.A(true);
                    // ready stays false until a picture arrives. Each timer is removed before it
                    // is posted, so restarting a stream never leaves duplicates, and noPictureCheckTask
                    // fires after 20 seconds.
                    bridge.ready = false;
                    bridge.handler.removeCallbacks(bridge.positionPollTask);
                    bridge.handler.post(bridge.positionPollTask);
                    bridge.handler.removeCallbacks(bridge.noPictureCheckTask);
                    bridge.handler.postDelayed(bridge.noPictureCheckTask, 20000L);
                    bridge.handler.removeCallbacks(bridge.stuckCheckTask);
                    // A value of -1 turns off the stuck check in PlaybackActionTask mode 4 until a
                    // ready state records the position.
                    bridge.readyPositionMs = -1L;
                    // drmActive is true only when the options contain a "drm" key.
                    bridge.drmActive = config.has("drm");
                } catch (DrmConfigException keyError) {
                    // Key-reading failures get their own message. Every other failure, including
                    // runtime errors, gets the general one.
                    bridge.onError("The key this playlist gives for the channel could not be read", keyError);
                } catch (Throwable openError) {
                    bridge.onError("Could not open this stream", openError);
                }
                break;
            }

            default:
                // Mode 2 passes the opener's h value and the stored objects to track.H.
                int index = ((D0.x_2) this.tag).h;
                ((G.I_2) this.url).H(index, (G.D_2) this.json, (G.z_2) this.host);
                break;
        }

    }
}
