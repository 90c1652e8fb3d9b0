// Stand-in for media3 ExoPlayer.Builder: a context, c renderers factory, d media source factory,
// e track selector, f load control (suppliers), j wake mode, r build called.
package u;

import android.content.Context;

import com.google.common.base.Supplier;

public final class l_2 {
    public final Context a;
    public Supplier c;
    public Supplier d;
    public Supplier e;
    public Supplier f;
    public int j;
    public boolean r;

    public l_2(Context context, A.g_2 renderersFactory) {
        this.a = context;
        this.c = () -> renderersFactory;
    }
}
