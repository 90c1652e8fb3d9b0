/*
 * Adapts the activity to three callback roles: two-argument shell events go to onShellEvent,
 * window inset changes update keyboard state and layout, and JSON strings such as BillingBridge's
 * events reach the page as a call to AquaPlayShell.billing.
 */
package app.playback;

import android.util.Log;
import android.view.View;

import com.aquaplay.tv.MainActivity;

import functional.Combiner;
import functional.Transformer;

import insets.InsetsCompat;
import insets.InsetsImpl;
import insets.InsetsListener;

import kotlin.Unit;

import org.json.JSONObject;

public final class ShellBridge implements InsetsListener, Combiner, Transformer {
  public final int variant;
  public final MainActivity activity;

  public ShellBridge(MainActivity activity, int variantId) {
    this.variant = variantId;
    this.activity = activity;
  }

  @Override
  public Object combine(Object first, Object second) {
    String kind = (String) first;
    String detail = (String) second;
    // Every variant value, unknown ones included, forwards the pair to onShellEvent in the same
    // way.
    switch (variant) {
      case 0: 
      default: {
        activity.onShellEvent(kind, detail);
        return Unit.INSTANCE;
      }
      case 1: {
        activity.onShellEvent(kind, detail);
        return Unit.INSTANCE;
      }
      case 2: {
        activity.onShellEvent(kind, detail);
        return Unit.INSTANCE;
      }
      case 3: {
        activity.onShellEvent(kind, detail);
        return Unit.INSTANCE;
      }
    }
  }

  /** Tracks keyboard visibility and height; tells the web UI when the keyboard closes. */
  public InsetsCompat onApplyInsets(View view, InsetsCompat windowInsetsCompat) {
    InsetsImpl insets = windowInsetsCompat.impl;
    boolean visible = insets.isVisible(8);
    MainActivity activity = this.activity;
    // Compares against the stored flag before it is overwritten, so imeClosed fires only on a
    // visible-to-hidden change.
    if (activity.imeVisible && !visible) {
      Log.i("AquaPlay", "keyboard closed");
      activity.runScript("window.AquaPlayShell&&AquaPlayShell.imeClosed&&AquaPlayShell.imeClosed()");
    }
    activity.imeVisible = visible;
    int imeHeight = visible ? insets.getInsets(8).bottom : 0;
    // The layout is re-applied only when the height changes, for example from 0 to the bottom
    // inset when the keyboard appears.
    if (imeHeight != activity.imeHeight) {
      activity.imeHeight = imeHeight;
      activity.applyLayout();
    }
    return windowInsetsCompat;
  }
  
  @Override
  public Object transform(Object o) {
    String json = (String) o;
    // The guards make the call do nothing when the page has not defined AquaPlayShell or its
    // billing function.
    String s = "window.AquaPlayShell&&AquaPlayShell.billing&&AquaPlayShell.billing(" + JSONObject.quote(json) + ")";
    activity.runScript(s);
    return Unit.INSTANCE;
  }


}
