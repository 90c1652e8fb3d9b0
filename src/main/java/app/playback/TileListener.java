/*
 * Forwards one tile's player state changes and errors to the web shell as "tile" events whose text
 * starts with the tile index, for example "1:playing".
 */
package app.playback;

import android.util.Log;

public final class TileListener implements n.K_2 {
   public final TileController controller;
   public final int tileIndex;

    public TileListener(TileController controller, int tileIndex) {
      this.controller = controller;
      this.tileIndex = tileIndex;
   }

   @Override
    public final void c(int state) {
      TileController controller = this.controller;
      int index = this.tileIndex;
      ShellBridge bridge = controller.listener;
      // Only states 2 and 3 are forwarded, as buffering and playing; all other states are ignored.
      switch (state) {
         case 2:
            bridge.combine("tile", index + ":buffering");
            break;
         case 3:
            bridge.combine("tile", index + ":playing");
      }
   }

   @Override
    public final void m(n.H_2 error) {
      String description = error.a();
      // The full description plus the URL-normalized message goes only to the log, while the
      // posted event carries just the short message.
      String details = description + " " + UrlNormalizer.normalizeUrl(error.getMessage());
      Log.w("AquaPlay", "tile " + this.tileIndex + ": " + details);
      ShellBridge bridge = this.controller.listener;
      int index = this.tileIndex;
      String message;
      // Error codes are grouped into a few user-facing messages, and any unlisted code gets the
      // generic one; for example code 2004 on tile 1 posts "1:error:Stream not found (channel may
      // be offline)".
      switch (error.h) {
         case 2001:
         case 2002:
            message = "Cannot reach the stream server";
            break;
         case 2004:
            message = "Stream not found (channel may be offline)";
            break;
         case 4001:
         case 4003:
         case 4005:
            message = "This device cannot decode this channel's video";
            break;
         case 6000:
         case 6003:
         case 6004:
         case 6006:
         case 6008:
            message = "The key this playlist gives no longer opens the channel";
            break;
         case 6001:
         case 6002:
         case 6005:
         case 6007:
            message = "This channel is protected in a way this device cannot play";
            break;
         default:
            message = "Could not open this stream";
      }

      bridge.combine("tile", index + ":error:" + message);
   }
}
