// Stand-in for media3 HlsMediaSource: its Factory (b the HLS extractor factory).
package androidx.media3.exoplayer.hls;

import G.UriSource;

public final class HlsMediaSource {
    public static final class Factory extends UriSource.Factory {
        public A.l_2 b = A.l_2.a;

        public Factory(s.g_2 dataSourceFactory) {
            super(UriSource.HLS, dataSourceFactory);
        }
    }
}
