/*
 * Stand-in for androidx.webkit's WebViewAssetLoader.AssetsPathHandler: holds the asset helper.
 */
package A;

public final class c_2 {
  public final Object h;

  public c_2(C0.j_2 assetHelper) {
    this.h = assetHelper;
  }
}
