// Stand-in for media3 MediaSource.Factory: d setDrmSessionManagerProvider (no DRM here, so the
// factories keep none), b createMediaSource.
package G;

public interface C_2 {
    C_2 d(z.DrmSessionManagerProvider provider);

    a b(n.z_2 mediaItem);
}
