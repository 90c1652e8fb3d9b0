/*
 * Stand-in for androidx.core's WindowInsetsCompat: holds the framework WindowInsets in `impl`.
 */
package insets;

import android.view.WindowInsets;

public final class InsetsCompat {
  public final InsetsImpl impl;

  public InsetsCompat(WindowInsets insets) {
    this.impl = new InsetsImpl(insets);
  }
}
