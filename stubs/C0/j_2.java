/*
 * Stand-in for androidx.webkit's internal AssetHelper: holds the Context whose assets are served and
 * guesses a MIME type from a file name (text/plain when unknown).
 */
package C0;

import android.content.Context;

import java.net.URLConnection;

public final class j_2 {
  public final Context h;

  public j_2(Context context) {
    this.h = context;
  }

  public static String a(String path) {
    String type = URLConnection.guessContentTypeFromName(path);
    return type == null ? "text/plain" : type;
  }
}
