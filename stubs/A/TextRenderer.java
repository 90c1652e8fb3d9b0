// Stand-in for media3 TextRenderer: the player hands it the WebVTT cues of the selected text track
// (message MSG_CUES, a list of hls.WebVtt.Cue; an empty list when text is off), and each time it is
// driven with t it gives the player's listeners (s, on the main looper, where the player drives it)
// the cues that cover the position: once per change, and an empty group when none covers it. The
// other Renderer members have nothing to do here.
package A;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import hls.WebVtt;

public final class TextRenderer implements u.Z_2 {
    /** Message type (media3's first custom one) carrying the cues of the selected text track. */
    public static final int MSG_CUES = 10000;

    private final u.v_2 output;
    private List<WebVtt.Cue> cues = Collections.emptyList();
    private List<WebVtt.Cue> shown = Collections.emptyList();

    TextRenderer(u.v_2 output) {
        this.output = output;
    }

    @Override
    public void u(int messageType, Object message) {
        if (messageType == MSG_CUES) cues = (List<WebVtt.Cue>) message;
    }

    @Override
    public void t(long positionUs, long elapsedRealtimeUs) {
        List<WebVtt.Cue> covering = new ArrayList<>();
        for (WebVtt.Cue cue : cues) {
            if (cue.startMs * 1000 <= positionUs && positionUs < cue.endMs * 1000) covering.add(cue);
        }
        if (covering.equals(shown)) return;
        shown = covering;
        List<p.b> group = new ArrayList<>();
        for (WebVtt.Cue cue : covering) {
            p.b text = new p.b();
            text.a_2 = cue.text;
            group.add(text);
        }
        p.c_2 cueGroup = new p.c_2(group);
        output.a.l.send(listener -> listener.s(cueGroup));
    }

    @Override
    public long j() {
        return 0L;
    }

    @Override
    public void i() {
    }

    @Override
    public void m(long positionUs) {
    }

    @Override
    public void l(int index, v.k_2 playerId, q.r_2 clock) {
    }

    @Override
    public boolean k() {
        return false;
    }

    @Override
    public boolean b() {
        return true;
    }

    @Override
    public boolean c() {
        return false;
    }

    @Override
    public void h() {
    }

    @Override
    public boolean n() {
        return false;
    }

    @Override
    public u.H_2 q() {
        return null;
    }

    @Override
    public void stop() {
    }

    @Override
    public int a() {
        return 0;
    }

    @Override
    public void start() {
    }

    @Override
    public G.b0_2 x() {
        return null;
    }

    @Override
    public void reset() {
    }

    @Override
    public void e(n.Q_2 timeline) {
    }

    @Override
    public void d() {
    }

    @Override
    public u.d_2 w() {
        return null;
    }

    @Override
    public int s() {
        return 3;
    }

    @Override
    public void g(n.q_2[] formats, G.b0_2 stream, long startPositionUs, long offsetUs, G.D_2 mediaPeriodId) {
    }

    @Override
    public void v(u.a0_2 configuration, n.q_2[] formats, G.b0_2 stream, long positionUs, boolean joining,
            boolean mayRenderStartOfStream, long startPositionUs, long offsetUs, G.D_2 mediaPeriodId) {
    }
}
