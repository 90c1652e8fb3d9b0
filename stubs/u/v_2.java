/*
 * Stand-in for media3's ExoPlayerImpl.ComponentListener (a: the outer player), named by
 * app.playback.MiscTask's audio-focus branch and WrappingRendererFactory's parameter type; it is
 * the surface holder's callback, which has nothing to do here (no video output).
 */
package u;

import android.view.SurfaceHolder;

public class v_2 implements SurfaceHolder.Callback {
    public y_2 a;

    v_2(y_2 player) {
        this.a = player;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }
}
