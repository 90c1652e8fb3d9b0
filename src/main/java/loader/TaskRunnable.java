/*
 * Runs one of fifteen deferred actions against a target and payload fixed at construction, with
 * kind choosing the action. Each case casts target and payload to the types that its kind expects,
 * so a mismatched pair fails with ClassCastException when run. The cases cover track loading, page
 * scripting and file import, track selection, seek map and timeline updates, message delivery,
 * analytics events, job completion and handler creation. Any kind outside 0 to 14 takes the
 * default branch.
 */
package loader;

import app.playback.BillingBridge;
import app.playback.ChannelPlayer;

import analytics.AnalyticsCollector;
import analytics.EventTime;

import binding.Holder;

import events.PlayerHandle;

import media.ForwardingSeekMap;
import media.PeriodId;
import media.PlaybackHost;

import seek.SeekMap;
import seek.Unseekable;

import android.app.job.JobParameters;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.util.Log;

import com.aquaplay.tv.MainActivity;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import model.Message;
import model.Tracks;

import org.json.JSONObject;

import policy.Callback;

import session.Manager;
import session.Target;

import source.ForwardingEvent;

import util.Assertions;
import util.Indexed;

import engine.ClientHandle;
import engine.DeliveryException;
import engine.MessageAction;
import engine.PendingMessage;
import engine.PeriodHolder;
import engine.PlayerMessage;
import engine.TimelineSnapshot;
import engine.TracksMessage;

import view.DispatchRunnable;
import view.Host;
import view.ViewEvent;

/**
 * A {@link Runnable} with its target and payload bound in; {@code kind}
 * selects the action to run.
 */
public final class TaskRunnable implements Runnable {

  public final int kind;
  public final Object target;
  public final Object payload;

  public TaskRunnable(int kind, Object target, Object payload) {
    this.kind = kind;
    this.target = target;
    this.payload = payload;
  }

  @Override
  @SuppressWarnings("unchecked")
  public void run() {
    switch (kind) {
      // Kind 0 clears the state's loading flag before starting a load of the payload Uri.
      case 0 -> {
        TrackState state = (TrackState) target;
        state.loading = false;
        state.startLoad((Uri) payload);
      }
      case 1 -> {
        BillingBridge bridge = (BillingBridge) target;
        Intent intent = (Intent) payload;
        // Any Throwable from startActivity, such as a missing target activity, is logged instead
        // of leaving run.
        try {
          bridge.activity.startActivity(intent);
        } catch (Throwable e) {
          Log.w("StreamBoxBilling", "redeem: " + e.getMessage());
        }
      }
      case 2 -> {
        MainActivity owner = (MainActivity) target;
        String script = (String) payload;
        // A null callback discards the script's result.
        try {
          // Page may not be listening yet.
          owner.web.evaluateJavascript(script, null);
        } catch (Throwable e) {
          Log.w("StreamBox", "page not listening: " + e.getMessage());
        }
      }
      case 3 -> {
        MainActivity owner = (MainActivity) target;
        Uri uri = (Uri) payload;
        // Reads the picked file's display name and bytes, keeps its text and
        // reports name and size (or the error) to the page.
        try {
          // name stays empty when the query gives no cursor, no row or a null display name.
          String name = "";
          try (Cursor names = owner.getContentResolver()
              .query(uri, new String[] {OpenableColumns.DISPLAY_NAME}, null, null,
                  null)) {
            if (names != null && names.moveToFirst()) {
              String label = names.getString(0);
              name = label == null ? "" : label;
            }
          }
          byte[] bytes;
          // A null stream from the resolver counts as an empty file and is reported with size 0.
          try (InputStream in = owner.getContentResolver().openInputStream(uri)) {
            if (in != null) {
              ByteArrayOutputStream out = new ByteArrayOutputStream();
              byte[] chunk = new byte[65536];
              for (int n; (n = in.read(chunk)) >= 0; ) {
                // The limit is checked after each 64 KiB chunk is added, so a file of exactly
                // 67108864 bytes passes, one more byte throws, and the catch below reports the
                // error.
                out.write(chunk, 0, n);
                // 64 MiB
                if (out.size() > 67108864) {
                  throw new IOException("too big");
                }
              }
              bytes = out.toByteArray();
            } else {
              bytes = new byte[0];
            }
          }
          // pickedFileText is replaced only after the whole read succeeds; on any failure it keeps
          // its earlier value.
          owner.pickedFileText = new String(bytes, StandardCharsets.UTF_8);
          owner.postJson("{\"name\":" + JSONObject.quote(name) + ",\"size\":"
              + bytes.length + "}");
        } catch (Throwable e) {
          Log.w("StreamBox", "file: " + e.getMessage());
          String reason = e.getMessage();
          owner.postJson("{\"error\":"
              + JSONObject.quote(reason == null ? "" : reason) + "}");
        }
      }
      case 4 -> {
        ChannelPlayer owner = (ChannelPlayer) target;
        String json = (String) payload;
        u.y_2 engine = owner.engine;
        // With no engine, the options are ignored.
        if (engine != null) {
          JSONObject opts;
          try {
            // Malformed JSON falls back to an empty object, so the update still runs.
            opts = new JSONObject(json);
          } catch (Exception e) {
            opts = new JSONObject();
          }
          engine.I();
          // Read-modify-write of the current track selection parameters.
          J.l_2 current = engine.h.d();
          J.k_2 builder = new J.k_2(current);
          owner.applyQualityLimits(builder, opts);
          engine.B(new J.l_2(builder));
        }
      }
      case 5 -> {
        ChannelPlayer owner = (ChannelPlayer) target;
        J.s_2 selector = (J.s_2) payload;
        try {
          // The flag is cleared first, so it stays false even if building or setting the
          // parameters throws.
          owner.allowFallback = false;
          J.k_2 builder = new J.k_2(selector.d());
          // Only r (force lowest bitrate) changes; every other parameter is copied from the
          // selector's current set.
          builder.r = owner.lowestQuality;
          selector.a(new J.l_2(builder));
        } catch (Throwable e) {
          Log.w("StreamBox", "track selector: " + e.getMessage());
        }
      }
      case 6 -> {
        PlaybackHost owner = (PlaybackHost) target;
        // A non-null marker replaces the payload map with an Unseekable.
        owner.seekMap = owner.marker == null ? (SeekMap) payload
            : new Unseekable(-9223372036854775807L);
        // This reads owner.durationUs before it is overwritten below: a payload duration of
        // -9223372036854775807 paired with a different stored duration wraps the chosen map in a
        // ForwardingSeekMap.
        if (((SeekMap) payload).getDurationUs() == -9223372036854775807L
            && owner.durationUs != -9223372036854775807L) {
          owner.seekMap = new ForwardingSeekMap(owner, owner.seekMap);
        }
        owner.durationUs = owner.seekMap.getDurationUs();
        // isLive and the seekable flag come from the payload map, not from the replaced or wrapped
        // one, and isLive also needs the host to be unprepared.
        owner.isLive = !owner.prepared
            && ((SeekMap) payload).getDurationUs() == -9223372036854775807L;
        owner.state = owner.isLive ? 7 : 1;
        owner.listeners.notifyUpdate(
            owner.durationUs, ((SeekMap) payload).isSeekable(), owner.isLive);
        // Listeners are notified even after release; only refresh is skipped.
        if (!owner.released) {
          owner.refresh();
        }
      }
      case 7 -> {
        PlayerHandle wrapper = (PlayerHandle) target;
        u.y_2 engine = wrapper.clientHandle.engine;
        Tracks next = (Tracks) payload;
        TracksMessage message = new TracksMessage(next);
        // The new Tracks go to the engine wrapped in a TracksMessage with id 25.
        engine.messages.send(25, message);
      }
      case 8 -> {
        PlayerHandle wrapper = (PlayerHandle) target;
        PlayerMessage message = (PlayerMessage) payload;
        // Acquire the message's lock once so pending updates are visible.
        synchronized (message) {
        }
        ClientHandle sender = wrapper.clientHandle;
        AnalyticsCollector analytics = sender.engine.analytics;
        // The event time is built for the player's current period, and event 1020 carries the
        // message wrapped with 24.
        EventTime eventTime = analytics.createEventTime((PeriodId) analytics.player.currentPeriod);
        analytics.notifyEvent(eventTime, 1020,
            new ForwardingEvent(eventTime, message, 24));
      }
      case 9 -> {
        JobInfoSchedulerService owner = (JobInfoSchedulerService) target;
        JobParameters parameters = (JobParameters) payload;
        // false tells JobScheduler that the job needs no rescheduling.
        owner.jobFinished(parameters, false);
      }
      case 10 -> {
        Indexed owner = (Indexed) target;
        Callback callback = (Callback) payload;
        callback.onResult(owner.index());
      }
      case 11 -> {
        u.y_2 owner = (u.y_2) target;
        u.B_2 update = (u.B_2) payload;
        // With pendingOps at 2, an update of count 1 only stores its position and window; the
        // update that brings it to 0 applies the batch.
        owner.C -= update.operationAcks;
        if (update.resetPosition) {
          // Position and window persist in owner fields, so a reset from an earlier update still
          // applies when a later one completes the batch.
          owner.pendingPosition = update.position;
          owner.positionPending = true;
        }
        if (update.hasWindow) {
          owner.pendingWindow = update.window;
        }
        if (owner.C == 0) {
          n.Q_2 incoming = update.playbackInfo.a;
          // Going from a non-empty timeline to an empty one clears the pending window index and
          // position.
          if (!owner.Z.a.p() && incoming.p()) {
            owner.pendingWindowIndex = -1;
            owner.pendingPositionUs = 0;
          }
          if (!incoming.p()) {
            List<n.Q_2> timelines = Arrays.asList(((TimelineSnapshot) incoming).periods);
            // Each period timeline pairs with the holder at the same index, so the counts must
            // match.
            q.a.e(timelines.size() == owner.o.size());
            for (int i = 0; i < timelines.size(); i++) {
              ((PeriodHolder) owner.o.get(i)).timeline = timelines.get(i);
            }
          }
          long position = -9223372036854775807L;
          boolean seek = false;
          if (owner.positionPending) {
            // A seek is flagged only for a pending position whose period or content position
            // differs from the current playback info.
            seek = !update.playbackInfo.b.equals(owner.Z.b)
                || update.playbackInfo.r != owner.Z.contentPositionUs;
            if (seek) {
              if (!incoming.p() && !update.playbackInfo.b.isAd()) {
                u.V_2 info = update.playbackInfo;
                n.O_2 period = owner.n_3;
                incoming.g(info.b.a, period);
                // For a non-ad period, the period's offset in its window is added:
                // positionUs 5000000 with positionInWindowUs 2000000 gives 7000000.
                position = info.r + period.positionInWindowUs;
              } else {
                position = update.playbackInfo.r;
              }
            }
          }
          owner.positionPending = false;
          owner.G(update.playbackInfo, 1,
              owner.pendingWindow, seek, owner.pendingPosition,
              position, -1);
        }
      }
      case 12 -> {
        PendingMessage message = (PendingMessage) payload;
        try {
          synchronized (message) {
          }
          try {
            // markDelivered(true) runs in finally, so the message is marked even when deliver
            // throws; a DeliveryException is then logged and rethrown unchecked out of run.
            message.target.deliver(message.messageType, message.messageBody);
          } finally {
            message.markDelivered(true);
          }
        } catch (DeliveryException e) {
          Assertions.logError("ExoPlayerImplInternal",
              "Unexpected error delivering message on external thread.", e);
          throw new RuntimeException(e);
        }
      }
      case 13 -> {
        PlayerHandle wrapper = (PlayerHandle) target;
        PlayerMessage message = (PlayerMessage) payload;
        // Acquire the message's lock once so pending updates are visible.
        synchronized (message) {
        }
        ClientHandle sender = wrapper.clientHandle;
        AnalyticsCollector owner = sender.engine.analytics;
        EventTime eventTime = owner.createEventTime((PeriodId) owner.player.currentPeriod);
        // This uses the same event time as kind 8, but event 1013 with a MessageAction of 23.
        owner.notifyEvent(eventTime, 1013, new MessageAction(23));
      }
      case 14 -> {
        Holder owner = (Holder) target;
        ViewEvent event = (ViewEvent) payload;
        Host host = (Host) owner.host;
        PlayerHandle wrapper = host.playerHandle;
        Handler handler = wrapper.handler;
        // With no handler the view event is dropped; otherwise it is re-posted as a
        // DispatchRunnable with 2.
        if (handler != null) {
          handler.post(new DispatchRunnable(wrapper, event, 2));
        }
      }
      default -> {
        Target owner = (Target) target;
        Manager manager = owner.owner;
        // Nothing happens once the target is released or the manager's count is 0.
        if (manager.count != 0 && !owner.released) {
          Looper looper = manager.looper;
          // getClass() dereferences the looper, so a null looper fails with NullPointerException
          // before any handler is created.
          looper.getClass();
          Message message = (Message) payload;
          owner.token = manager.createHandler(looper, owner.callback, message, false);
          // The target joins the manager's pending list only after its token is set.
          manager.pending.add(owner);
        }
      }
    }
  }
}
