// Stand-in for media3 Timeline.Period: c windowIndex.
package n;

public final class O_2 {
    public int c;
    /** Read only by loader.TaskRunnable kind 11. */
    public long positionInWindowUs;
}
