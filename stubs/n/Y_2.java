// Stand-in for media3 Tracks: a the groups.
package n;

import com.google.common.collect.ImmutableList;

public final class Y_2 {
    public final ImmutableList<X_2> a;

    public Y_2(ImmutableList<X_2> groups) {
        this.a = groups;
    }
}
