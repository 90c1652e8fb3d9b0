// Stand-in for media3 DefaultTrackSelector.Parameters.Builder (buildUpon of the given parameters).
package J;

public final class k_2 extends n.V_2 {
    public k_2(l_2 parameters) {
        if (parameters != null) copyFrom(parameters.values);
    }

    k_2 snapshot() {
        k_2 copy = new k_2(null);
        copy.copyFrom(this);
        return copy;
    }
}
