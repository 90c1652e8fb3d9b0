// Stand-in for media3 MediaClock.
package u;

public interface H_2 {
}
