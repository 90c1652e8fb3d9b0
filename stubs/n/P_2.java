// Stand-in for media3 Timeline.Window: m defaultPositionUs.
package n;

public final class P_2 {
    public long m;
}
