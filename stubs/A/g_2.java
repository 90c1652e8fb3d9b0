// Stand-in for media3 DefaultRenderersFactory: a buildTextRenderers (one TextRenderer writing to the
// given output; nothing is decoded, so it adds no other renderer), a_2 enableDecoderFallback.
package A;

import android.content.Context;
import android.os.Looper;

import java.util.ArrayList;

public class g_2 {
    public boolean a_2;

    public g_2(Context context) {
    }

    public void a(Context context, u.v_2 output, Looper outputLooper, ArrayList out) {
        out.add(new TextRenderer(output));
    }
}
