/*
 * One tile of a TileController: its player (null while stopped), its TextureView and its mute flag.
 */
package app.support;

public final class Tile {
   public Object player;
   public Object view;
   public boolean muted;
}
