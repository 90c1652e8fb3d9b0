// Stand-in for media3 PlayerId.
package v;

public final class k_2 {
}
