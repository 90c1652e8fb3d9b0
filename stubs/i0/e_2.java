// Stand-in for media3 DefaultHttpDataSource.Factory (kind 1): l user agent, h connect timeout, i read
// timeout (ms), j allow cross-protocol redirects, k default request properties. Its data sources read
// over HttpURLConnection.
package i0;

import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Map;

public final class e_2 implements s.g_2 {
    public String l;
    public int h = 8000;
    public int i = 8000;
    public boolean j;
    public Object k = new s.RequestProperties();

    /**
     * The argument is ignored; media3's factory constructor takes none.
     */
    public e_2(int kind) {
    }

    @Override
    public s.h_2 a() {
        return new Source(this);
    }

    /** Stand-in for media3 DefaultHttpDataSource. */
    static final class Source implements s.h_2 {
        private final e_2 factory;
        private Uri uri;
        private HttpURLConnection connection;
        private InputStream stream;
        private long bytesRead;
        private long openedAtMs;

        Source(e_2 factory) {
            this.factory = factory;
        }

        /**
         * The transfer listener is dropped, so unlike media3 no listener hears of opens, bytes
         * read or closes.
         */
        @Override
        public void o(s.B_2 transferListener) {
        }

        @Override
        public long i(s.l_2 dataSpec) throws s.a {
            // Only the URI of the data spec is used: media3 sends a Range header for a set
            // position or length, but here the whole resource is always requested.
            uri = dataSpec.a_2;
            openedAtMs = System.currentTimeMillis();
            int code;
            try {
                URL url = new URL(uri.toString());
                for (int redirects = 0; ; redirects++) {
                    connection = (HttpURLConnection) url.openConnection();
                    connection.setConnectTimeout(factory.h);
                    connection.setReadTimeout(factory.i);
                    connection.setInstanceFollowRedirects(!factory.j);
                    if (factory.l != null) connection.setRequestProperty("User-Agent", factory.l);
                    for (Map.Entry<String, String> header : ((s.RequestProperties) factory.k).snapshot().entrySet()) {
                        connection.setRequestProperty(header.getKey(), header.getValue());
                    }
                    code = connection.getResponseCode();
                    String location = connection.getHeaderField("Location");
                    // With cross-protocol redirects allowed, redirects are followed here (also http <-> https).
                    if (!factory.j || code < 300 || code > 399 || location == null || redirects >= 20) break;
                    connection.disconnect();
                    url = new URL(url, location);
                }
            } catch (SocketTimeoutException e) {
                throw new s.a("Connection timed out: " + uri, e, 2002);
            } catch (IOException e) {
                throw new s.a("Unable to connect: " + uri, e, 2001);
            }
            if (code < 200 || code > 299) {
                connection.disconnect();
                throw new s.a("Response code: " + code, null, 2004);
            }
            try {
                stream = connection.getInputStream();
            } catch (IOException e) {
                throw new s.a("Unable to read: " + uri, e, 2001);
            }
            return connection.getContentLengthLong();
        }

        @Override
        public int w(byte[] buffer, int offset, int length) throws s.a {
            int n;
            try {
                n = stream.read(buffer, offset, length);
            } catch (IOException e) {
                throw new s.a("Read failed: " + uri, e, 2001);
            }
            if (n > 0) bytesRead += n;
            return n;
        }

        @Override
        public void close() {
            if (connection != null) {
                connection.disconnect();
                K.g_2.b(null).onTransfer(bytesRead, System.currentTimeMillis() - openedAtMs);
            }
            connection = null;
            stream = null;
        }

        @Override
        public Uri l() {
            return uri;
        }
    }
}
