// Stand-in for media3 DefaultExtractorsFactory: h an extractor flags value.
package O;

public final class j_2 {
    public int h;
}
