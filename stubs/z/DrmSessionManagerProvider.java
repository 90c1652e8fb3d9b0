// Stand-in for media3 DrmSessionManagerProvider.
package z;

public interface DrmSessionManagerProvider {
    g_2 get(n.z_2 mediaItem);
}
