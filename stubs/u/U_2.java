// Stand-in for media3 MediaSourceList: h its event listener (the analytics collector).
package u;

public final class U_2 {
    public v.d_2 h;
}
