// Stand-in for media3 DefaultTrackSelector: d getParameters, a setParameters (the player then selects
// again). Selection: an override wins; video takes the highest bitrate within the size and bitrate
// limits (the lowest when forced, or when none fits); one audio track (the default one, else the
// first); text only when overridden or flagged default, and none while the text type is disabled.
package J;

import android.content.Context;

import com.google.common.collect.ImmutableList;

import java.util.List;

public final class s_2 {
    private l_2 parameters = new l_2(new k_2(null));
    /** Called when the parameters change (media3's InvalidationListener). */
    public Runnable invalidationListener;

    public s_2(Context context) {
    }

    public l_2 d() {
        return parameters;
    }

    public void a(l_2 parameters) {
        this.parameters = parameters;
        if (invalidationListener != null) invalidationListener.run();
    }

    public TrackSelectorResult selectTracks(List<n.S_2> groups) {
        k_2 p = parameters.values;
        boolean[][] selected = new boolean[groups.size()][];
        for (int g = 0; g < groups.size(); g++) selected[g] = new boolean[groups.get(g).d.length];
        n.q_2 video = null;
        for (int type = 1; type <= 3; type++) {
            int chosenGroup = -1;
            int chosenTrack = -1;
            for (int g = 0; g < groups.size() && chosenGroup < 0; g++) {
                n.T_2 override = p.s.get(groups.get(g));
                if (groups.get(g).c == type && override != null) {
                    chosenGroup = g;
                    chosenTrack = override.trackIndex;
                }
            }
            for (int g = 0; g < groups.size() && chosenGroup < 0; g++) {
                n.S_2 group = groups.get(g);
                if (group.c != type) continue;
                if (type == 2) {
                    chosenGroup = g;
                    chosenTrack = videoTrack(group.d, p);
                } else {
                    for (int t = 0; t < group.d.length && chosenGroup < 0; t++) {
                        if ((group.d[t].e & 1) != 0) {
                            chosenGroup = g;
                            chosenTrack = t;
                        }
                    }
                    if (type == 1 && chosenGroup < 0) {
                        chosenGroup = g;
                        chosenTrack = 0;
                    }
                }
            }
            if (type == 3 && p.textDisabled) chosenGroup = -1;
            if (chosenGroup >= 0) {
                selected[chosenGroup][chosenTrack] = true;
                if (type == 2) video = groups.get(chosenGroup).d[chosenTrack];
            }
        }
        ImmutableList.Builder<n.X_2> result = ImmutableList.builder();
        for (int g = 0; g < groups.size(); g++) {
            int[] support = new int[selected[g].length];
            java.util.Arrays.fill(support, 4);
            result.add(new n.X_2(groups.get(g), support, selected[g]));
        }
        return new TrackSelectorResult(new n.Y_2(result.build()), video);
    }

    private static int videoTrack(n.q_2[] formats, k_2 p) {
        int best = -1;
        int lowest = 0;
        for (int t = 0; t < formats.length; t++) {
            n.q_2 f = formats[t];
            if (f.i < formats[lowest].i) lowest = t;
            boolean fits = (f.r <= 0 || f.r <= p.a_2) && (f.s <= 0 || (f.s <= p.b && f.s >= p.e))
                    && (f.i <= 0 || (f.i <= p.d && f.i >= p.f));
            if (fits && (best < 0 || (p.r ? f.i < formats[best].i : f.i > formats[best].i))) best = t;
        }
        return best >= 0 ? best : lowest;
    }
}
