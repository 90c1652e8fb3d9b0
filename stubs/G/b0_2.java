// Stand-in for media3 SampleStream.
package G;

public interface b0_2 {
}
