/*
 * Logs whatever viewport value a script evaluation returns, at info level.
 */
package app.playback;

import android.util.Log;
import android.webkit.ValueCallback;

public final class ViewportLogCallback implements ValueCallback<String> {
  @Override
  public final void onReceiveValue(String viewport) {
    Log.i("AquaPlay", "page viewport: " + viewport);
  }
}
