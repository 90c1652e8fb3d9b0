// Stand-in for media3 DefaultAllocator.
package K;

public final class e_2 {
}
