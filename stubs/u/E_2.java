// Stand-in for media3 ExoPlayerImplInternal: o its handler (here on the main looper), which takes
// message 3 (seek done) and 20 (playlist items removed); G resolveSubsequentPeriod.
package u;

import android.os.Handler;
import android.os.Looper;

public final class E_2 {
    public final q.t_2 o;

    E_2(y_2 player) {
        o = new q.t_2(new Handler(Looper.getMainLooper(), message -> {
            if (message.what == 3) player.onSeekDone();
            if (message.what == 20) player.onItemsRemoved();
            return true;
        }));
    }

    /** The first period after oldPeriodUid in the old timeline that the new timeline still has. */
    public static Object G(n.P_2 window, n.O_2 period, int repeatMode, boolean shuffle, Object oldPeriodUid,
            n.Q_2 oldTimeline, n.Q_2 newTimeline) {
        int index = oldTimeline.b(oldPeriodUid);
        for (int k = index + 1; index >= 0 && k < oldTimeline.o(); k++) {
            Object uid = oldTimeline.i(window, period, k, 0L).first;
            if (newTimeline.b(uid) != -1) return uid;
        }
        return null;
    }
}
