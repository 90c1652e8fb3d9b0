/*
 * Stores a tile's mute flag and sets its player's volume to 0 or 1 to match.
 */
package app.playback;

import app.support.Tile;

public final class MuteTileTask implements Runnable {
   public final TileController tiles;
   public final int index;
   public final boolean muted;

    public MuteTileTask(TileController tiles, int index, boolean muted) {
      this.tiles = tiles;
      this.index = index;
      this.muted = muted;
   }

   @Override
    public final void run() {
      // getTile creates the tile if it does not exist yet, and an index outside 0–3 yields null,
      // so nothing happens.
      Tile info = this.tiles.getTile(this.index);
      if (info != null) {
         boolean mute = info.muted = this.muted;
         u.y_2 player = (u.y_2) info.player;
         if (player != null) {
            player.setVolume(mute ? 0.0F : 1.0F);
         }
      }
   }
}
