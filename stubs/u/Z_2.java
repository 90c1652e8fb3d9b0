// Stand-in for media3 Renderer.
package u;

/**
 * Renderer methods y_2 calls: t drives each renderer at the playback position, u hands it the text
 * cues.
 */
public interface Z_2 {
    void u(int messageType, Object message);

    void t(long positionUs, long elapsedRealtimeUs);

    long j();

    void i();

    void m(long positionUs);

    void l(int index, v.k_2 playerId, q.r_2 clock);

    boolean k();

    boolean b();

    boolean c();

    void h();

    boolean n();

    H_2 q();

    void stop();

    int a();

    void start();

    G.b0_2 x();

    void reset();

    void e(n.Q_2 timeline);

    void d();

    d_2 w();

    int s();

    void g(n.q_2[] formats, G.b0_2 stream, long startPositionUs, long offsetUs, G.D_2 mediaPeriodId);

    void v(a0_2 configuration, n.q_2[] formats, G.b0_2 stream, long positionUs, boolean joining,
            boolean mayRenderStartOfStream, long startPositionUs, long offsetUs, G.D_2 mediaPeriodId);
}
