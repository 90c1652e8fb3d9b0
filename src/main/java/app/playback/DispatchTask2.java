/*
 * Runs one of several deferred actions, picked by kind, on whatever thread executes it. Each case
 * reads its inputs from three untyped slots and casts them to its own types. Kind 0 launches a
 * billing flow and reports failures, 1 selects a player track, 2 forwards a track result, 3
 * encodes and enqueues a transport event, 4 publishes a new track list into session state, 5
 * reports a failure to a session, and any other kind delivers an event to a listener. A kind must
 * be paired with matching objects in first, second and third, or its cast throws
 * ClassCastException.
 */
package app.playback;

import android.util.Log;
import android.util.Pair;

import com.google.common.collect.ImmutableList;

import com.archos.medialib.AvosMediaPlayer;

import app.backend.Backend;
import billing.BillingResult;
import app.billing.PendingCall;
import billing.FlowParams;
import app.codec.BackendCodec;
import app.engine.Session;
import app.events.Event;
import app.events.Listener;
import app.media.Config;
import app.player.Track;
import app.player.TrackListener;
import app.player.TrackResult;
import app.queue.TaskQueue;
import app.scheduler.EventScheduler;
import app.scheduler.EventTask;
import app.session.Holder;
import app.session.Inner;
import app.session.Wrapper;
import app.support.Options;
import kotlin.text.StringsKt;
import app.transport.EventPayload;
import app.transport.EventSpec;
import app.transport.TrackState;

public final class DispatchTask2 implements Runnable {
    public final int kind;
    public final Object first;
    public final Object second;
    public final Object third;

    /**
     * General constructor whose parameter order puts third before second, so callers pass (first,
     * third, second, kind).
     */
    public DispatchTask2(Object first, Object third, Object second, int kind) {
        this.kind = kind;
        this.first = first;
        this.third = third;
        this.second = second;
    }

    /**
     * Builds a kind 3 task with the scheduler in first, the spec in third and the payload in
     * second.
     */
    public DispatchTask2(EventScheduler scheduler, EventSpec spec, Options options, EventPayload payload) {
        this.kind = 3;
        this.first = scheduler;
        this.third = spec;
        this.second = payload;
    }

    /**
     * Builds a kind 1 task with the track index as text in second and the track type in third.
     */
    public DispatchTask2(NovaPlayer player, String index, String trackType) {
        this.kind = 1;
        this.first = player;
        this.second = index;
        this.third = trackType;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                BillingBridge bridge = (BillingBridge) this.first;
                FlowParams productRequest = (FlowParams) this.third;
                BillingResult r;
                try {
                    // Any exception from launching the flow is logged and treated as a null
                    // outcome, which falls into the error branch below with code -1.
                    r = bridge.billingClient.launchFlow(bridge.activity, productRequest);
                } catch (Throwable t) {
                    Log.w("AquaPlayBilling", "launch: " + t.getMessage());
                    r = null;
                }

                // A zero response code reports nothing here; every other outcome sends a bought
                // event tagged with the request string.
                if (r == null || r.responseCode != 0) {
                    String request = (String) this.second;
                    // Code 7 is reported as owned, and the owned purchases are queried again.
                    if (r != null && r.responseCode == 7) {
                        bridge.sendBoughtEvent(r.responseCode, request, "owned");
                        bridge.queryOwnedPurchases();
                    } else {
                        bridge.sendBoughtEvent(r != null ? r.responseCode : -1, request, "error");
                    }
                }

                return;
            }
            case 1: {
                NovaPlayer player = (NovaPlayer) this.first;
                AvosMediaPlayer avos = player.player;
                // With no underlying player there is nothing to select, so the task does nothing.
                if (avos == null) return;

                String indexStr = (String) this.second;
                int index;
                // An empty index means no track (-1), and a non-numeric index aborts the task; for
                // example "" gives -1, "2" gives 2 and "x" returns.
                if (indexStr.length() == 0) {
                    index = -1;
                } else {
                    Integer maybe = StringsKt.toIntOrNull(indexStr);
                    if (maybe == null) return;
                    index = maybe.intValue();
                }

                String trackType = (String) this.third;
                // Only a text track may be set to -1: an empty index for audio is dropped, while
                // for text the task runs with -1 and the cues shown so far are also cleared.
                if (trackType.equals("text") || index >= 0) {
                    TrackTask task = new TrackTask(trackType, avos, index, indexStr, player);
                    // The actual switch runs on the player's own executor, not on this thread.
                    player.playerExecutor.execute(task);
                    if (trackType.equals("text") && index < 0) {
                        player.clearCues();
                    }

                    Log.i("AquaPlay", "nova track " + trackType + " -> " + indexStr);
                }

                return;
            }
            case 2: {
                PendingCall call = (PendingCall) this.first;
                TrackListener listener = (TrackListener) this.third;
                TrackResult result = (TrackResult) this.second;
                listener.onTrackResult(call.index, (Track) call.track, result);
                return;
            }
            case 3: {
                EventScheduler scheduler = (EventScheduler) this.first;
                EventSpec spec = (EventSpec) this.third;
                String backendName = spec.backend;
                EventPayload payload = (EventPayload) this.second;

                try {
                    // A backend missing from the registry only logs a warning, and nothing is
                    // enqueued for the event.
                    Backend backend = scheduler.backends.lookup(backendName);
                    if (backend == null) {
                        String msg = "Transport backend '" + backendName + "' is not registered";
                        EventScheduler.log.warning(msg);
                        new IllegalArgumentException(msg);
                    } else {
                        BackendCodec codec = (BackendCodec) backend;
                        // The backend encodes the payload before queueing, so the queued EventTask
                        // carries only the encoded form.
                        EventPayload encoded = codec.encode(payload);

                        EventTask task = new EventTask(scheduler, spec, encoded, 0);
                        ((TaskQueue) scheduler.executor).enqueue(task);
                    }
                } catch (Exception e) {
                    // Failures in lookup, encoding or enqueueing are logged and swallowed, so the
                    // caller never sees them.
                    EventScheduler.log.warning("Error scheduling event " + e.getMessage());
                }

                return;
            }
            case 4: {
                Holder holder = (Holder) this.first;
                ImmutableList.Builder trackHolder = (ImmutableList.Builder) this.third;
                ImmutableList tracks = trackHolder.build();

                Session session = holder.session;
                u.y_2 host = session.host;

                TrackState state = session.state;

                // The list is built fresh on each run and copied into the state before anything
                // reads it.
                state.tracks = ImmutableList.copyOf(tracks);

                boolean isEmpty = tracks.isEmpty();
                // Default and selected tracks are set only for a non-empty list; with an empty
                // list both keep their previous values.
                if (!isEmpty) {
                    Track first = (Track) tracks.get(0);
                    state.defaultTrack = first;
                    Track second = (Track) this.second;
                    state.selectedTrack = second;
                }

                // The cache is built only while it is null, from the tracks, default track and
                // config then in the state, so later runs reuse it even when the list changes.
                if (state.cache == null) {
                    ImmutableList rawTracks = (ImmutableList) state.tracks;
                    Track def = (Track) state.defaultTrack;
                    Config cfg = (Config) state.config;
                    state.cache = TrackState.build(host, rawTracks, def, cfg);
                }

                // Applied last, so the state uses the new tracks and cache against the host's
                // current timeline.
                state.apply(host.currentTimeline());
                return;
            }
            case 5: {
                Wrapper wrapper = (Wrapper) this.first;
                Inner inner = (Inner) wrapper.inner;
                Session sink = inner.sink;
                // The pair carries the error code first and the track second, while the exception
                // comes from the second slot.
                Pair pair = (Pair) this.third;
                Integer code = (Integer) pair.first;
                Track track = (Track) pair.second;
                Object error = this.second;
                sink.onFailed(code, track, (Exception) error);
                return;
            }
            // Any kind not handled above, including values above 5, lands here and delivers the
            // event's code and payload with the exception held in second.
            default: {
                Event event = (Event) this.first;
                Listener listener = (Listener) this.third;
                listener.onEvent(event.code, event.payload, (Exception) this.second);
            }
        }
    }
}
