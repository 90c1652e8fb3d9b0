/*
 * Positions the player's video view inside its parent, given a rectangle in page coordinates and
 * the page size. It scales the page to the parent view's current size, sets FrameLayout margins
 * and a size from the scaled rectangle, and then requests a new layout. The chosen placement and
 * the sizes behind it are saved on the host as text. Mode 0 works on a NovaPlayer, and every other
 * mode on a ChannelPlayer, with the same arithmetic.
 */
package app.playback;

import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewParent;
import android.widget.FrameLayout;

public final class LayoutTask implements Runnable {
    public final Object host;
    public final int mode;
    public final int pageHeight;
    public final int pageWidth;
    public final int rectHeight;
    public final int rectLeft;
    public final int rectTop;
    public final int rectWidth;

    public LayoutTask(Object host, int pageWidth, int pageHeight, int rectWidth, int rectHeight, int rectLeft, int rectTop, int mode) {
        this.mode = mode;
        this.host = host;
        this.pageWidth = pageWidth;
        this.pageHeight = pageHeight;
        this.rectWidth = rectWidth;
        this.rectHeight = rectHeight;
        this.rectLeft = rectLeft;
        this.rectTop = rectTop;
    }

    @Override
    public final void run() {
        double horizontalScale;
        if (this.mode == 0) {
            NovaPlayer player = (NovaPlayer)this.host;
            int pageWidth = this.pageWidth;
            int pageHeight = this.pageHeight;
            int rectWidth = this.rectWidth;
            int rectHeight = this.rectHeight;
            int rectLeft = this.rectLeft;
            int rectTop = this.rectTop;
            ViewParent parent = player.surface.getParent();
            // If the parent is not a View, or has not been laid out yet, its size is 0, so the
            // scale stays 1 and page coordinates are used as pixels.
            View view = parent instanceof View ? (View) parent : null;
            int containerWidth = view != null ? view.getWidth() : 0;
            int containerHeight = view != null ? view.getHeight() : 0;
            double verticalScale = 1.0;
            // Scale page coordinates to the size of the containing view.
            horizontalScale = containerWidth > 0 ? (double) containerWidth / (double) pageWidth : 1.0;
            // The two axes are scaled separately, so the rectangle's aspect changes when the page
            // and view shapes differ.
            if (containerHeight > 0) {
                verticalScale = (double) containerHeight / (double) pageHeight;
            }

            // For example, a 1920x1080 page in a 960x540 view gives scales of 0.5, so an 800x450
            // rectangle at (100,50) becomes 400x225 at (50,25). Each value is rounded to the
            // nearest pixel.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) Math.round((double) rectWidth * horizontalScale), (int) Math.round((double) rectHeight * verticalScale));
            params.leftMargin = (int) Math.round((double) rectLeft * horizontalScale);
            params.topMargin = (int) Math.round((double) rectTop * verticalScale);
            player.surface.setLayoutParams(params);
            player.surface.requestLayout();
            DisplayMetrics metrics = player.activity.getResources().getDisplayMetrics();
            // Both strings only record the result (position and size, then page, view and screen
            // sizes with density) for later display.
            player.surfacePlacementText = params.leftMargin + "," + params.topMargin + " " + params.width + "x" + params.height;
            player.surfaceSizesText = "page " + pageWidth + "x" + pageHeight + " view " + containerWidth + "x" + containerHeight + " screen " + metrics.widthPixels + "x" + metrics.heightPixels + " @" + metrics.density;
        } else {
            // Every mode other than 0 takes this branch.
            ChannelPlayer bridge = (ChannelPlayer)this.host;
            int pageWidth = this.pageWidth;
            int pageHeight = this.pageHeight;
            int rectWidth = this.rectWidth;
            int rectHeight = this.rectHeight;
            int rectLeft = this.rectLeft;
            int rectTop = this.rectTop;
            ViewParent parent = bridge.surfaceView.getParent();
            View view = parent instanceof View ? (View) parent : null;
            int containerWidth = view != null ? view.getWidth() : 0;
            int containerHeight = view != null ? view.getHeight() : 0;
            double verticalScale = 1.0;
            horizontalScale = containerWidth > 0 ? (double) containerWidth / (double) pageWidth : 1.0;
            if (containerHeight > 0) {
                verticalScale = (double) containerHeight / (double) pageHeight;
            }

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) Math.round((double) rectWidth * horizontalScale), (int) Math.round((double) rectHeight * verticalScale));
            params.leftMargin = (int) Math.round((double) rectLeft * horizontalScale);
            params.topMargin = (int) Math.round((double) rectTop * verticalScale);
            bridge.surfaceView.setLayoutParams(params);
            bridge.surfaceView.requestLayout();
            DisplayMetrics metrics = bridge.activity.getResources().getDisplayMetrics();
            bridge.surfacePlacementText = params.leftMargin + "," + params.topMargin + " " + params.width + "x" + params.height;
            bridge.surfaceSizesText = "page " + pageWidth + "x" + pageHeight + " view " + containerWidth + "x" + containerHeight + " screen " + metrics.widthPixels + "x" + metrics.heightPixels + " @" + metrics.density;
            // Only this branch logs the placement.
            Log.i("AquaPlay", "setRect " + bridge.surfacePlacementText + "  (" + bridge.surfaceSizesText + ")");
        }

    }
}
