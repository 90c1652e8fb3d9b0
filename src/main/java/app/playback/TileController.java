/*
 * Manages up to four video tiles layered into a root layout and exposes them to page script.
 * Script calls arrive on a background thread owned by the WebView, so every call except
 * tilePrepare posts a task to the main-thread handler. tilePrepare only records a payload, which
 * the next tilePlay for the same index takes and clears. getTile creates tiles lazily, each with
 * its own TextureView, and all tiles share one HLS source factory built on one data source
 * factory.
 */
package app.playback;

import android.os.Handler;
import android.os.Looper;
import android.view.TextureView;
import android.webkit.JavascriptInterface;
import android.widget.FrameLayout;

import androidx.media3.exoplayer.hls.HlsMediaSource;

import com.aquaplay.tv.MainActivity;

import java.util.Collection;
import java.util.Iterator;

import app.support.Tile;

import kotlin.collections.IntIterator;
import kotlin.ranges.RangesKt;

public final class TileController {
   public final MainActivity activity;
   public final FrameLayout root;
   public final ShellBridge listener;
   public final Tile[] tiles;
   public final String[] urls;
   public final HlsMediaSource.Factory hlsFactory;
   public final i0.e_2 dataSourceFactory;
   public final O.j_2 extractorsFactory;
   public final Handler handler;

   public TileController(MainActivity activity, FrameLayout root, ShellBridge listener) {
      this.activity = activity;
      this.root = root;
      this.listener = listener;
      this.handler = new Handler(Looper.getMainLooper());
      this.tiles = new Tile[4];
      this.urls = new String[4];
      this.dataSourceFactory = MediaSourceFactory.createDataSourceFactory(null);
      HlsMediaSource.Factory factory = new HlsMediaSource.Factory(this.dataSourceFactory);
      A.d_2 extractorFactory = MediaSourceFactory.hlsExtractorFactory;
      // The factory gets the shared HLS extractor factory, or A.l_2.a when none has been set.
      factory.b = (extractorFactory == null) ? A.l_2.a : extractorFactory;
      this.hlsFactory = factory;
      this.extractorsFactory = MediaSourceFactory.extractorsFactory;
   }

   /**
    * Releases the player but keeps the tile and its view, shrinking the view to 1x1 so getTile
    * later reuses it; an index outside 0–3 is ignored.
    */
   public final void releaseTile(int index) {
      Tile tile = index >= 0 && index < 4 ? this.tiles[index] : null;
      if (tile != null) {
         u.y_2 player = (u.y_2)tile.player;
         if (player != null) {
            player.v();
         }

         tile.player = null;
         FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(1, 1);
         ((TextureView)tile.view).setLayoutParams(layoutParams);
      }
   }

   public final Tile getTile(int index) {
      // An out-of-range index gives null rather than throwing.
      if (index >= 0 && index < 4) {
         Tile existing = this.tiles[index];
         if (existing != null) {
            return existing;
         } else {
            TextureView textureView = new TextureView(this.activity);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(1, 1);
            textureView.setLayoutParams(layoutParams);

            // Count the tiles already created in the range so the new view is stacked after them.
            int count = 0;
            Iterable range = RangesKt.until(0, index);
            if (!(range instanceof Collection) || !((Collection)range).isEmpty()) {
               Iterator iterator = range.iterator();
               while (iterator.hasNext()) {
                  if (this.tiles[((IntIterator)iterator).nextInt()] != null && ++count < 0) {
                     throw new ArithmeticException("Count overflow has happened.");
                  }
               }
            }

            // tiles[index] is still null at this point, so count is the number of lower-index
            // tiles already present, and the +1 keeps root child 0 ahead of every tile view. For
            // example, with tiles 0 and 2 present, creating tile 3 gives count 2, and the view is
            // inserted at child position 3.
            this.root.addView(textureView, count + 1);
            Tile tile = new Tile();
            tile.view = textureView;
            tile.muted = true;
            this.tiles[index] = tile;
            return tile;
         }
      } else {
         return null;
      }
   }

   @JavascriptInterface
   public final void tilePrepare(int index, String json) {
      if (index >= 0 && index < 4) {
         // Stored directly on the calling thread, and an out-of-range index is silently ignored.
         this.urls[index] = json;
      }

   }

   @JavascriptInterface
   public final void tilePlay(int index, String url) {
      // Takes and clears the payload stored by tilePrepare; with no payload, or for an
      // out-of-range index, the empty string is passed instead.
      String prepared = "";
      if (index >= 0 && index < 4) {
         String stored = this.urls[index];
         if (stored != null) {
            prepared = stored;
         }
      }

      if (index >= 0 && index < 4) {
         this.urls[index] = null;
      }

      Handler handler = this.handler;
      CueUpdateTask task = new CueUpdateTask(this, index, url, prepared);
      handler.post(task);
   }

   @JavascriptInterface
   public final void tileStopAll() {
      this.handler.post(new RepeatTask(this, 1));
   }

   @JavascriptInterface
   public final void tileStop(int index) {
      this.handler.post(new MiscTask(index, 2, this));
   }

   @JavascriptInterface
   public final void tileMute(int index, boolean muted) {
      Handler handler = this.handler;
      MuteTileTask task = new MuteTileTask(this, index, muted);
      handler.post(task);
   }

   @JavascriptInterface
   public final void tileRect(int index, int left, int top, int width, int height, int viewWidth, int viewHeight) {
      // A rectangle with any non-positive size is dropped before anything is posted.
      if (width > 0 && height > 0 && viewWidth > 0 && viewHeight > 0) {
         Handler handler = this.handler;
         LayoutUpdateTask task = new LayoutUpdateTask(this, index, viewWidth, viewHeight, width, height, left, top);
         handler.post(task);
      }

   }
}
