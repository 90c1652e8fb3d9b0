/*
 * Takes the value a script evaluation hands back and, when it decodes to a non-empty string, opens
 * it as a URL in the activity's ChannelPlayer.
 */
package app.playback;

import android.webkit.ValueCallback;

import com.aquaplay.tv.MainActivity;

import org.json.JSONArray;

public final class ScriptResultCallback implements ValueCallback<String> {
  public final MainActivity activity;

  public ScriptResultCallback(MainActivity a) {
    this.activity = a;
  }

  @Override
  public final void onReceiveValue(String str) {
    // An empty string result arrives as two quote characters, so length 2, and is skipped here, as
    // is a null result.
    if (str != null && str.length() > 2 && !str.equals("null")) {
         String url = "";
         try {
              JSONArray array = new JSONArray("[" + str + "]");
              String raw = array.getString(0);
              url = raw;
         } catch (Exception ignored) {
              url = "";
         }
         if (url.length() > 0) {
              ChannelPlayer player = this.activity.player;
              player.open(url);
         }
    }
  }
}
