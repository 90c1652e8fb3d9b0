// Stand-in for media3 Tracks.Group: a_2 length, b media track group, d track support, e selected flags.
package n;

public final class X_2 {
    public final int a_2;
    public final S_2 b;
    public final int[] d;
    public final boolean[] e;

    public X_2(S_2 group, int[] support, boolean[] selected) {
        this.a_2 = group.d.length;
        this.b = group;
        this.d = support;
        this.e = selected;
    }
}
