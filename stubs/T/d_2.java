// Stand-in for media3 BasePlayer: c setPlaybackSpeed.
package T;

public abstract class d_2 {
    public abstract void c(float speed);
}
