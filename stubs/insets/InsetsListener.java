/*
 * Stand-in for androidx.core's OnApplyWindowInsetsListener (androidx is not served here): a framework
 * View.OnApplyWindowInsetsListener that hands the insets on wrapped as InsetsCompat.
 */
package insets;

import android.view.View;
import android.view.WindowInsets;

public interface InsetsListener extends View.OnApplyWindowInsetsListener {
  InsetsCompat onApplyInsets(View view, InsetsCompat insets);

  @Override
  default WindowInsets onApplyWindowInsets(View view, WindowInsets insets) {
    return onApplyInsets(view, new InsetsCompat(insets)).impl.insets;
  }
}
