/*
 * Stand-in for the Archos medialib's IMediaPlayer: only the listener interfaces this tree
 * implements (the Nova engine's callbacks).
 */
package com.archos.medialib;

public interface IMediaPlayer {
    interface OnPreparedListener {
        void onPrepared(IMediaPlayer mp);
    }

    interface OnCompletionListener {
        void onCompletion(IMediaPlayer mp);
    }

    interface OnErrorListener {
        boolean onError(IMediaPlayer mp, int what, int extra, String text);
    }

    interface OnInfoListener {
        boolean onInfo(IMediaPlayer mp, int what, int extra);
    }

    interface OnVideoSizeChangedListener {
        void onVideoSizeChanged(IMediaPlayer mp, int width, int height);

        void onVideoAspectChanged(IMediaPlayer mp, double aspect);
    }

    interface OnSeekCompleteListener {
        void onSeekComplete(IMediaPlayer mp);

        void onAllSeekComplete(IMediaPlayer mp);
    }

    interface OnSubtitleListener {
        void onSubtitle(IMediaPlayer mp, Subtitle subtitle);
    }
}
