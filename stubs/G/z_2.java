// Stand-in for media3 MediaLoadData.
package G;

public final class z_2 {
}
