/*
 * Wraps one u.Z_2 and passes every call straight to it with the same arguments and return value,
 * except t, whose first argument is moved by a shared offset. WrappingRendererFactory creates one
 * wrapper around each object the base factory adds, so a single offset value reaches all of them
 * at once.
 */
package app.playback;

public final class ForwardingRenderer implements u.Z_2 {

    /**
     * Set once in the constructor and never replaced, so every forwarded call reaches the same
     * instance.
     */
    public final u.Z_2 delegate;

    /**
     * Static, so one value shifts every ForwardingRenderer. Volatile, so a value written on one
     * thread is read by t on another without locking.
     */
    public static volatile long timeOffsetUs;

    public ForwardingRenderer(final u.Z_2 delegate) {
        this.delegate = delegate;
    }

    @Override
    public void u(final int messageType, final Object message) {
        delegate.u(messageType, message);
    }

    // Shifts the position handed to the wrapped renderer by the global offset
    @Override
    public void t(final long titlePlayTimeUs, final long nextTitleStartTimeUs) {
        // Example: with timeOffsetUs at 2000000 and t called with 5000000, the delegate receives
        // 7000000, and the second argument passes unchanged. A zero offset makes this a plain
        // pass-through.
        delegate.t(titlePlayTimeUs + timeOffsetUs, nextTitleStartTimeUs);
    }

    @Override
    public long j() {
        return delegate.j();
    }

    @Override
    public void i() {
        delegate.i();
    }

    @Override
    public void m(final long currentTimeM) {
        delegate.m(currentTimeM);
    }

    @Override
    public void l(
            final int index,
            final v.k_2 rV,
            final q.r_2 oS
    ) {
        delegate.l(index,rV,oS);
    }

    @Override
    public boolean k() {
        return delegate.k();
    }

    @Override
    public boolean b() {
        return delegate.b();
    }

    @Override
    public boolean c() {
        return delegate.c();
    }

    @Override
    public void h() {
        delegate.h();
    }

    @Override
    public boolean n() {
        return delegate.n();
    }

    @Override
    public u.H_2 q() {
        return delegate.q();
    }

    @Override
    public void stop() {
        delegate.stop();
    }

    @Override
    public int a() {
        return delegate.a();
    }

    @Override
    public void start() {
        delegate.start();
    }

    @Override
    public G.b0_2 x() {
        return delegate.x();
    }

    @Override
    public void reset() {
        delegate.reset();
    }

    @Override
    public void e(final n.Q_2 formats) {
        delegate.e(formats);
    }

    @Override
    public void d() {
        delegate.d();
    }

    @Override
    public u.d_2 w() {
        return delegate.w();
    }

    @Override
    public int s() {
        return delegate.s();
    }

    @Override
    public void g(
            final n.q_2[] formats,
            final G.b0_2 b0Stream,
            final long startPositionUs,
            final long offsetUs,
            final G.D_2 mediaPeriodId
    ) {
        // Stream, position and offset arguments go through untouched here; only t applies the
        // shift.
        delegate.g(formats,b0Stream, startPositionUs, offsetUs, mediaPeriodId);
    }

    @Override
    public void v(
            final u.a0_2 cfg,
            final n.q_2[] fmts,
            final G.b0_2 b0Stream,
            final long positionUs,
            final boolean joining,
            final boolean ml,
            final long startPositionUs,
            final long offsetUs,
            final G.D_2 id
    ) {
        delegate.v(
            cfg, fmts, b0Stream, positionUs, joining, ml, startPositionUs, offsetUs, id
        );
    }
}
