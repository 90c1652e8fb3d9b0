// Stand-in for media3 ShuffleOrder (the default, unshuffled order).
package G;

public final class e0_2 {
}
