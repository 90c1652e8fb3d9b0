/*
 * Stand-in for the Archos medialib's Subtitle (a decoded text or picture cue). The stand-in player
 * hands out timed text ones only (from WebVTT); only the getters this tree reads are declared.
 */
package com.archos.medialib;

import android.graphics.Bitmap;
import android.graphics.Rect;

public abstract class Subtitle {
    public abstract boolean isTimed();

    public abstract int getDuration();

    public abstract boolean isBitmap();

    public abstract Bitmap getBitmap();

    public abstract Rect getBounds();

    public abstract String getText();

    public abstract int getFrameWidth();

    public abstract int getFrameHeight();
}
