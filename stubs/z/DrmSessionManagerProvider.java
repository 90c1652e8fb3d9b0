// Stand-in for media3 DrmSessionManagerProvider.
package z;

public interface DrmSessionManagerProvider {
}
