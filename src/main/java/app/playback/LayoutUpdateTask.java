/*
 * Runnable that looks up one tile of a TileController and sets its TextureView's FrameLayout size
 * and margins. These are derived from the fixed source-space numbers passed to the constructor.
 */
package app.playback;

import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;

import app.support.Tile;

public final class LayoutUpdateTask implements Runnable {

    public final TileController holder ;
    public final int index, srcW;
    public final int srcH, dstW, dstH;
    public final int left, top;

    public LayoutUpdateTask(
            final TileController holder,
            final int index, final int srcW,
            final int srcH, final int dstW,
            final int dstH, final int left,
            final int top
    ) {
        this.holder = holder;
        this.index = index;
        this.srcW = srcW;
        this.srcH = srcH;
        this.dstW = dstW;
        this.dstH = dstH;
        this.left = left;
        this.top = top;
    }

    // Scales the tile's source geometry to the current size of the container
    @Override
    public void run() {
        final TileController root =
                            holder;
        final Tile tile =
                    root.getTile(index);

        // A tile that getTile cannot return makes the task do nothing.
        if (tile == null)
            return;

        final View container = root.root;

        final double factorX;
        // Each axis scales on its own, and a container with zero size uses factor 1, so the raw
        // numbers apply. Example: width 1920, srcW 1280, dstW 640 and left 640 give factor 1.5,
        // width 960 and left margin 960. srcW and srcH must be non-zero.
        if (container.getWidth() > 0) factorX =
            (double) container.getWidth() / srcW;
        else factorX = 1.0d;

        final double factorY;
        if (container.getHeight() > 0) factorY =
            (double) container.getHeight()/srcH;
        else factorY = 1.0d;

        final FrameLayout.LayoutParams gravity =
            new FrameLayout.LayoutParams(
                (int) Math.round(dstW * factorX),
                (int) Math.round(dstH * factorY)
            );

        gravity.leftMargin =
                (int) Math.round(left * factorX);
        gravity.topMargin =
                (int) Math.round(top * factorY);

        // tile.view is cast to TextureView, so it must hold one.
        final View tV = (TextureView) tile.view;
        tV.setLayoutParams(gravity);
        tV.requestLayout();
    }
}
