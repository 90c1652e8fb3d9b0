// Stand-in for media3 Clock.
package q;

public interface r_2 {
}
