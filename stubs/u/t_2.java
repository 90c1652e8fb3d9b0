// Stand-in for a media3 analytics event lambda (kind 26: seek started).
package u;

public final class t_2 {
    public t_2(int kind) {
    }
}
