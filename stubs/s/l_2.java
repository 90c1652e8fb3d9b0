// Stand-in for media3 DataSpec: a_2 uri, e position.
package s;

import android.net.Uri;

public final class l_2 {
    public final Uri a_2;
    public final long e;

    public l_2(Uri uri, long position) {
        this.a_2 = uri;
        this.e = position;
    }
}
