// Stand-in for media3 RendererConfiguration.
package u;

public final class a0_2 {
}
