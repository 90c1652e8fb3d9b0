// Stand-in for media3 HttpMediaDrmCallback(licenseUrl, dataSourceFactory).
package B;

public final class q_2 implements z.D_2 {
    public final String licenseUrl;
    public final s.g_2 dataSourceFactory;

    public q_2(String licenseUrl, s.g_2 dataSourceFactory) {
        this.licenseUrl = licenseUrl;
        this.dataSourceFactory = dataSourceFactory;
    }
}
