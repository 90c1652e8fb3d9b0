/*
 * Stand-in for androidx.webkit's WebViewAssetLoader.PathMatcher: the authority, the path prefix and
 * the handler of one matcher (http not allowed).
 */
package B0;

public final class b {
  public final String a;
  public final String b;
  public final A.c_2 c;

  public b(String authority, String path, A.c_2 handler) {
    this.a = authority;
    this.b = path;
    this.c = handler;
  }
}
