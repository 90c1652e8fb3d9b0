// Stand-in for media3 ProgressiveMediaSource.Factory(dataSourceFactory, extractorsFactory).
package G;

public final class q_2 extends UriSource.Factory {
    public q_2(s.g_2 dataSourceFactory, O.j_2 extractorsFactory) {
        // The extractors factory is ignored here, unlike media3, which builds its extractors from
        // it.
        super(UriSource.PROGRESSIVE, dataSourceFactory);
    }
}
