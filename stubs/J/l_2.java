// Stand-in for media3 DefaultTrackSelector.Parameters (built from a builder).
package J;

public final class l_2 {
    final k_2 values;

    public l_2(k_2 builder) {
        values = builder.snapshot();
    }
}
