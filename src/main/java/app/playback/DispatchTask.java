/*
 * Runs one of several deferred actions on a handler thread, chosen by kind. Each kind reads
 * payload and target as different types. Kinds 0 and 1 deliver subtitle cues only if the id still
 * matches the player's current counter, which drops deliveries that were queued for an earlier
 * stream or request.
 */
package app.playback;

import android.util.Pair;

import java.io.Serializable;
import java.util.concurrent.CopyOnWriteArraySet;

import org.json.JSONObject;

public final class DispatchTask implements Runnable {
    public final int id;
    public final Object payload;
    public final Object target;
    public final int kind;

    public DispatchTask(Object payload, int id, Object target, int kind) {
        this.kind = kind;
        this.payload = payload;
        this.id = id;
        this.target = target;
    }

    public DispatchTask(int id, Object payload, Object target, int kind) {
        this.kind = kind;
        this.id = id;
        this.payload = payload;
        this.target = target;
    }

    public DispatchTask(Object payload, Object target, int id, int kind) {
        this.kind = kind;
        this.payload = payload;
        this.target = target;
        this.id = id;
    }

    @Override
    public final void run() {
        // Each case casts payload and target to the types that kind expects, so pairing a kind
        // with the wrong objects throws ClassCastException.
        switch (kind) {
            case 0:
                NovaPlayer player = (NovaPlayer) payload;
                // Only deliver cues that belong to the current request.
                if (id == player.cueGeneration) {
                    player.sendCues((JSONObject) target);
                }
                break;

            case 1:
                ChannelPlayer bridge = (ChannelPlayer) payload;
                // cueGeneration goes up on every play, stop and release, so a cue string queued for
                // an earlier stream no longer matches and is discarded.
                if (id == bridge.cueGeneration) {
                    bridge.callback.combine("cues", (String) target);
                }
                break;

            case 2:
                // A copy-on-write set is iterated over a snapshot, so entries added or removed
                // during the loop don't disturb it.
                for (q.k_2 entry : (CopyOnWriteArraySet<q.k_2>) payload) {
                    if (!entry.d) {
                        int event = id;
                        // An id of -1 skips the event call, but the entry is still marked and
                        // passed to target.
                        if (event != -1) {
                            entry.b.a(event);
                        }

                        entry.c = true;
                        ((q.i_2) target).b(entry.a);
                    }
                }
                break;

            case 3:
                v.d_2 sink = ((u.U_2) ((u.Q_2) payload).i).h;
                Pair pair = (Pair) target;
                sink.A((Integer) pair.first, (G.D_2) pair.second, id);
                break;

            case 4:
                ((w0.a) payload).b.j(id, (Serializable) target);
                break;

            // Any kind other than 0 to 4 falls through to here.
            default:
                z.l_2 binder = (z.l_2) payload;
                G.D_2 periodId = binder.b;
                ((z.m_2) target).A(binder.a, periodId, id);
        }

    }
}
