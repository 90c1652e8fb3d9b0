// Stand-in for media3 TrackSelectionParameters.Builder: a_2/b max video width/height, d max video
// bitrate, e min video height, f min video bitrate, r force lowest bitrate, s overrides;
// a(type) clears the overrides of a type, e(disabled) turns the text track type off or on.
package n;

import java.util.HashMap;
import java.util.Iterator;

public class V_2 {
    public int a_2 = Integer.MAX_VALUE;
    public int b = Integer.MAX_VALUE;
    public int d = Integer.MAX_VALUE;
    public int e;
    public int f;
    public boolean r;
    public HashMap<S_2, T_2> s = new HashMap<>();
    public boolean textDisabled;

    public V_2 a(int trackType) {
        Iterator<S_2> it = s.keySet().iterator();
        while (it.hasNext()) {
            if (it.next().c == trackType) it.remove();
        }
        return this;
    }

    public V_2 e(boolean disabled) {
        textDisabled = disabled;
        return this;
    }

    protected void copyFrom(V_2 other) {
        a_2 = other.a_2;
        b = other.b;
        d = other.d;
        e = other.e;
        f = other.f;
        r = other.r;
        s = new HashMap<>(other.s);
        textDisabled = other.textDisabled;
    }
}
