// Stand-in for media3 TrackGroup: c track type (1 audio, 2 video, 3 text), d formats.
package n;

public final class S_2 {
    public final int c;
    public final q_2[] d;

    public S_2(int type, q_2... formats) {
        this.c = type;
        this.d = formats;
    }
}
