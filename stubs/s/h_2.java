// Stand-in for media3 DataSource: o addTransferListener, i open, close, l getUri, w read.
package s;

import android.net.Uri;

public interface h_2 {
    void o(B_2 transferListener);

    long i(l_2 dataSpec) throws java.io.UnsupportedEncodingException, n.G_2, i_2;

    void close() throws a, d_2, r_2, u_2, y_2;

    Uri l();

    int w(byte[] buffer, int offset, int length) throws C_2, a, d_2, r_2, u_2, y_2;
}
