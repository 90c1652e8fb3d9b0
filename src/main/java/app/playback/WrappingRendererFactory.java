/*
 * Subclasses A.g_2 so that every object its a method adds to out is swapped in place for a
 * ForwardingRenderer around it.
 */
package app.playback;

import android.content.Context;
import android.os.Looper;

import com.aquaplay.tv.MainActivity;

import java.util.ArrayList;

public final class WrappingRendererFactory extends A.g_2 {

    // Wraps every renderer added by the base factory
    @Override
    public void a(
            final Context context,
            final u.v_2 output,
            final Looper outputLooper,
            final ArrayList out
    ) {
        // Recording the size first limits wrapping to the entries this call adds. Earlier entries,
        // including ones wrapped by a previous call, are left as they are.
        final int before = out.size();
        super.a(
                context,
                output,
                outputLooper,
                out
        );
        final int after = out.size();
        for (int i1 = before;i1 < after;i1++) {
            final u.Z_2 inner = (u.Z_2) out.get(i1);
            final ForwardingRenderer ref = new ForwardingRenderer(inner);
            out.set(i1, ref);
        }
    }


    public WrappingRendererFactory(final MainActivity context) {
        super(context);
    }
}
