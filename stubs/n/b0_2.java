// Stand-in for media3 VideoSize: a width, b height.
package n;

public final class b0_2 {
    public final int a;
    public final int b;

    public b0_2(int width, int height) {
        this.a = width;
        this.b = height;
    }
}
