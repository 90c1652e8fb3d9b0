/*
 * Stand-in for androidx.core's WindowInsetsCompat.Impl: answers from the framework WindowInsets,
 * whose type masks (8 = IME) are the same numbers.
 */
package insets;

import android.graphics.Insets;
import android.view.WindowInsets;

public final class InsetsImpl {
  final WindowInsets insets;

  InsetsImpl(WindowInsets insets) {
    this.insets = insets;
  }

  public boolean isVisible(int typeMask) {
    return insets.isVisible(typeMask);
  }

  public Insets getInsets(int typeMask) {
    return insets.getInsets(typeMask);
  }
}
