/*
 * Clears the host's subtitle cues once all pending seeks on the current player finish, so cues
 * from before the seek are not shown.
 */
package app.playback;

import com.archos.medialib.IMediaPlayer;

public final class SeekListener implements IMediaPlayer.OnSeekCompleteListener {
    public final int generation;

    public final NovaPlayer host;

    public SeekListener(int generation, NovaPlayer host) {
        this.generation = generation;
        this.host = host;
    }

    @Override
    public void onAllSeekComplete(IMediaPlayer mp) {
        NovaPlayer player = this.host;
        // The generation check stops a replaced player's seek from clearing the current stream's
        // cues.
        if (this.generation == player.generation) {
            player.clearCues();
        }

    }

    @Override
    public void onSeekComplete(IMediaPlayer mp) {
    }
}
