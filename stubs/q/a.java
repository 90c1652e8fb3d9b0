// Stand-in for media3 Assertions (e checkArgument, j checkState) and Log (A w).
package q;

import android.util.Log;

public final class a {
    public static void e(boolean expression) {
        if (!expression) throw new IllegalArgumentException();
    }

    public static void j(boolean expression) {
        if (!expression) throw new IllegalStateException();
    }

    public static void A(String tag, String message) {
        Log.w(tag, message);
    }
}
