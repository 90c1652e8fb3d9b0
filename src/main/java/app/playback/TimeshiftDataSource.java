/*
 * Forwards every call to a wrapped s.h_2. The one exception is i, which reports -1 instead of the
 * delegate's result when dataSpec.e is 0 and the path matches MediaSourceFactory.timeshiftPattern.
 */
package app.playback;

import android.net.Uri;

import java.io.UnsupportedEncodingException;

public final class TimeshiftDataSource implements s.h_2 {

    public final s.h_2 delegate;

    public TimeshiftDataSource(final s.h_2 delegate) {
        this.delegate = delegate;
    }

    @Override
    public void o(final s.B_2 p0) {
        delegate.o(p0);
    }

    @Override
    public long i(

            final s.l_2 dataSpec
    ) throws UnsupportedEncodingException, n.G_2, s.i_2 {

        // The delegate is always opened first, so its side effects and exceptions happen even when
        // its result is then replaced.
        final long opened = delegate.i(dataSpec);

        final String path = dataSpec.a_2.getPath();
        // A URI with no path is tested as an empty string, which the pattern cannot match, so the
        // delegate's value is returned.
        final String p = path != null ? path : "";

        final boolean isTimeshiftTs =
                dataSpec.e == 0L &&
                        MediaSourceFactory.timeshiftPattern.toPattern().matcher(p).find();

        // timeshift segments opened from the start report an unknown length
        if (isTimeshiftTs) {
            return -1L;
        }
        return opened;
    }

    @Override
    public void close() throws s.a, s.d_2, s.r_2, s.u_2, s.y_2 {
        delegate.close();
    }

    @Override
    public Uri l() {
        return delegate.l();
    }

    @Override
    public int w(final byte[] buf, final int offset, final int len)
            throws s.C_2, s.a, s.d_2, s.r_2, s.u_2, s.y_2 {

        return delegate.w(buf, offset, len);
    }
}
