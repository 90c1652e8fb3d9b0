// Stand-in for media3 ProgressiveMediaSource.Factory(dataSourceFactory, extractorsFactory).
package G;

public final class q_2 implements C_2 {
    public final s.g_2 dataSourceFactory;

    public q_2(s.g_2 dataSourceFactory, O.j_2 extractorsFactory) {
        this.dataSourceFactory = dataSourceFactory;
    }

    @Override
    public C_2 d(z.DrmSessionManagerProvider provider) {
        return this;
    }

    @Override
    public a b(n.z_2 mediaItem) {
        return new UriSource(UriSource.PROGRESSIVE, mediaItem, dataSourceFactory);
    }
}
