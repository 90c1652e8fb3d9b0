// Stand-in for media3 MediaDrmCallback.
package z;

public interface D_2 {
}
