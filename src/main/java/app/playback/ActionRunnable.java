/*
 * Runs one of four fixed UI actions on the activity, chosen by the action code given at
 * construction: finish, re-apply the layout, mark back as held and tell the page, or open a file
 * picker.
 */
package app.playback;

import android.content.ActivityNotFoundException;
import android.content.Intent;

import com.aquaplay.tv.MainActivity;

public final class ActionRunnable implements Runnable {
  public final int action;
  public final MainActivity activity;

  public ActionRunnable(MainActivity a, int action) {
    this.action = action;
    this.activity = a;
  }

  @Override
  public final void run() {
    MainActivity activity = this.activity;
    switch(this.action) {
    case 0:
      activity.finish();
      return;
    case 1:
      activity.applyLayout();
      return;
    case 2:
      activity.backHeld = true;
      activity.runScript("window.AquaPlayShell&&AquaPlayShell.key(\"backHold\",0)");
      return;
    // Any other code opens a picker for any openable file; if no app can handle it, postJson
    // receives a none result instead.
    default:
      Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
      intent.setType("*/*");
      intent.addCategory(Intent.CATEGORY_OPENABLE);
      try {
        activity.startActivityForResult(intent, 41);
        return;
      } catch (ActivityNotFoundException e) {
        activity.postJson("{\"none\":true}");
        return;
      }
    }
  }
}
