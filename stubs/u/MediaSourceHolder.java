// Stand-in for media3 MediaSourceList.MediaSourceHolder: one playlist item, uid its period uid.
package u;

public final class MediaSourceHolder {
    public final Object uid = new Object();
    public final G.a source;

    public MediaSourceHolder(G.a source) {
        this.source = source;
    }
}
