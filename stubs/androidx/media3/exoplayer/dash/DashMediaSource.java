// Stand-in for media3 DashMediaSource: its Factory.
package androidx.media3.exoplayer.dash;

import G.UriSource;

public final class DashMediaSource {
    public static final class Factory extends UriSource.Factory {
        public Factory(s.g_2 dataSourceFactory) {
            // Sources from this stub factory declare no tracks or duration, unlike media3's, which
            // parses the MPD.
            super(UriSource.DASH, dataSourceFactory);
        }
    }
}
