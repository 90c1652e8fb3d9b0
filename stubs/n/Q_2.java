// Stand-in for media3 Timeline: p isEmpty, o getWindowCount, b getIndexOfPeriod, i getPeriodPositionUs,
// g getPeriodByUid, m getWindow. One window and one period per playlist item, uid = the item.
package n;

import android.util.Pair;

public abstract class Q_2 {
    protected abstract Object uid(int index);

    public abstract int o();

    public boolean p() {
        return o() == 0;
    }

    public int b(Object periodUid) {
        for (int k = 0; k < o(); k++) {
            if (uid(k).equals(periodUid)) return k;
        }
        return -1;
    }

    public Pair i(P_2 window, O_2 period, int windowIndex, long windowPositionUs) {
        m(windowIndex, window, 0L);
        long positionUs = windowPositionUs == -9223372036854775807L ? window.m : windowPositionUs;
        return Pair.create(uid(windowIndex), positionUs);
    }

    public O_2 g(Object periodUid, O_2 period) {
        period.c = b(periodUid);
        return period;
    }

    public P_2 m(int windowIndex, P_2 window, long defaultPositionProjectionUs) {
        window.m = 0L;
        return window;
    }
}
