// Compile-only stand-in for a media3 event dispatcher holder (h: its window index), named only by
// StreamOpenTask's mode 2, which nothing in this tree constructs.
package D0;

public final class x_2 {
    public int h;
}
