// Stand-in for media3 HttpMediaDrmCallback(licenseUrl, dataSourceFactory): no DRM here, so it only
// marks the options' license URL.
package B;

public final class q_2 implements z.D_2 {
    public q_2(String licenseUrl, s.g_2 dataSourceFactory) {
    }
}
