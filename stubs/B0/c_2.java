/*
 * Stand-in for androidx.webkit's WebViewAssetLoader (androidx is not served here): the holder of the
 * path matchers that AquaWebViewClient walks.
 */
package B0;

import java.util.ArrayList;

public final class c_2 {
  public final ArrayList<b> a_2 = new ArrayList<>();
}
