/*
 * Records the current video size on a NovaPlayer as text like "1920x1080", ignoring callbacks from
 * superseded players.
 */
package app.playback;

import com.archos.medialib.IMediaPlayer;

public final class VideoSizeListener implements IMediaPlayer.OnVideoSizeChangedListener {
    public final int generation;

    public final NovaPlayer host;

    public VideoSizeListener(int generation, NovaPlayer host) {
        this.generation = generation;
        this.host = host;
    }

    /**
     * Aspect changes are ignored, and only pixel sizes are recorded.
     */
    @Override
    public void onVideoAspectChanged(IMediaPlayer mp, double aspect) {
    }

    @Override
    public void onVideoSizeChanged(IMediaPlayer mp, int width, int height) {
        // The size is kept only if the generation matches and both sides are positive, so a 0x0
        // report never erases a known size.
        if (this.generation == this.host.generation && width > 0 && height > 0) {
            StringBuilder size = new StringBuilder();
            size.append(width);
            size.append("x");
            size.append(height);
            this.host.videoSize = size.toString();
        }

    }
}
