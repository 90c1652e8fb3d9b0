// Stand-in for media3 RendererCapabilities.
package u;

public interface d_2 {
}
