// Stand-in for media3 DefaultBandwidthMeter: b(context) the singleton, k the bitrate estimate (bits/s),
// updated from each stream read.
package K;

import android.content.Context;

public final class g_2 {
    private static g_2 instance;
    public long k;

    public static synchronized g_2 b(Context context) {
        if (instance == null) instance = new g_2();
        return instance;
    }

    public synchronized void onTransfer(long bytes, long elapsedMs) {
        if (bytes > 0 && elapsedMs > 0) k = bytes * 8000L / elapsedMs;
    }
}
