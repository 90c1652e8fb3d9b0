// Stand-in for media3 BasePlayer: c setPlaybackSpeed, b setMediaItem.
package T;

public abstract class d_2 {
    public abstract void c(float speed);

    public abstract void b(n.z_2 mediaItem);
}
