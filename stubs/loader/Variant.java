/*
 * Compile-only stand-in for a media3 HLS multivariant-playlist variant, read only by
 * loader.LoadErrorHandler, which nothing here constructs.
 */
package loader;

import android.net.Uri;

public class Variant {
  public Uri url;
}
