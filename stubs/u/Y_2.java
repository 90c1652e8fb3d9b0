// Stand-in for media3 PlaylistTimeline: one window and period per playlist item.
package u;

import java.util.ArrayList;

public final class Y_2 extends n.Q_2 {
    private final Object[] uids;

    public Y_2(ArrayList holders, G.e0_2 shuffleOrder) {
        uids = new Object[holders.size()];
        for (int k = 0; k < uids.length; k++) uids[k] = ((MediaSourceHolder) holders.get(k)).uid;
    }

    @Override
    protected Object uid(int index) {
        return uids[index];
    }

    @Override
    public int o() {
        return uids.length;
    }
}
