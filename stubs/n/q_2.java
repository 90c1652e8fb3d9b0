// Stand-in for media3 Format: b label, d language, e selectionFlags (1 = default), i bitrate, j codecs,
// m sampleMimeType, r width, s height, z channelCount (-1 when unknown).
package n;

public final class q_2 {
    public String b;
    public String d;
    public int e;
    public int i = -1;
    public String j;
    public String m;
    public int r = -1;
    public int s = -1;
    public int z = -1;
}
