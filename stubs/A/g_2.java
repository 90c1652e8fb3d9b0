// Stand-in for media3 DefaultRenderersFactory: a buildTextRenderers (no decoding here, so it adds none),
// a_2 enableDecoderFallback.
package A;

import android.content.Context;
import android.os.Looper;

import java.util.ArrayList;

public class g_2 {
    public boolean a_2;

    public g_2(Context context) {
    }

    public void a(Context context, u.v_2 output, Looper outputLooper, ArrayList out) {
    }
}
