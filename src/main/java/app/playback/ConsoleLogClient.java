/*
 * Forwards page console messages to the debug log with their source and line, after passing source
 * and text through UrlNormalizer.normalizeUrl.
 */
package app.playback;

import android.util.Log;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;

public final class ConsoleLogClient extends WebChromeClient {
  @Override
  public final boolean onConsoleMessage(android.webkit.ConsoleMessage m) {
    // Mixed-content warnings are dropped; returning true still marks them handled.
    if (m.messageLevel() == ConsoleMessage.MessageLevel.WARNING) {
      String message = m.message();
  		if (message.startsWith("Mixed Content:")) {
        return true;
      }
    }
    String source = UrlNormalizer.normalizeUrl(m.sourceId());
    String message2 = UrlNormalizer.normalizeUrl(m.message());
    Log.d("AquaPlay", source + ":" + m.lineNumber() + " " + message2);
    return true;
  }
}
