// Stand-in for media3 DashMediaSource and its Factory.
package androidx.media3.exoplayer.dash;

import G.UriSource;

public final class DashMediaSource extends UriSource {
    DashMediaSource(n.z_2 mediaItem, s.g_2 dataSourceFactory) {
        super(DASH, mediaItem, dataSourceFactory);
    }

    public static final class Factory implements G.C_2 {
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
            return new DashMediaSource(mediaItem, dataSourceFactory);
        }
    }
}
