// Stand-in for media3 HlsMediaSource and its Factory (b the HLS extractor factory).
package androidx.media3.exoplayer.hls;

import G.UriSource;

public final class HlsMediaSource extends UriSource {
    HlsMediaSource(n.z_2 mediaItem, s.g_2 dataSourceFactory) {
        super(HLS, mediaItem, dataSourceFactory);
    }

    public static final class Factory implements G.C_2 {
        public A.l_2 b = A.l_2.a;
        public final s.g_2 dataSourceFactory;

        public Factory(s.g_2 dataSourceFactory) {
            this.dataSourceFactory = dataSourceFactory;
        }

        @Override
        public G.C_2 d(z.DrmSessionManagerProvider provider) {
            return this;
        }

        @Override
        public G.a b(n.z_2 mediaItem) {
            return new HlsMediaSource(mediaItem, dataSourceFactory);
        }
    }
}
