// Stand-in for media3 CueGroup: a the cues.
package p;

import java.util.List;

public final class c_2 {
    public final List a;

    public c_2(List cues) {
        this.a = cues;
    }
}
