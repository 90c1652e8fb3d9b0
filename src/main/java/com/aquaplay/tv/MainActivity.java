/*
 * The start: hosts the page in a WebView over the video surfaces, registers the native bridges the
 * page drives, and carries page scripts, shell events, the keyboard layout and file picks.
 */
package com.aquaplay.tv;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.widget.FrameLayout;
import android.webkit.WebView;

import org.json.JSONObject;

import app.playback.ActionRunnable;
import app.playback.AquaWebViewClient;
import app.playback.BillingBridge;
import app.playback.ChannelPlayer;
import app.playback.ConsoleLogClient;
import app.playback.ImageCacheProxy;
import app.playback.NovaPlayer;
import app.playback.PlaybackActionTask;
import app.playback.PlaybackUtils;
import app.playback.RecordingBridge;
import app.playback.ScriptResultCallback;
import app.playback.ShellBridge;
import app.playback.TaskRunnable;
import app.playback.TileController;

public class MainActivity extends Activity {
  /**
   * The host and the "/assets/" path of this address are the same ones given to assetLoader's
   * entry in onCreate.
   */
  public static final String PAGE_URL = "https://appassets.androidplatform.net/assets/index.html";

  public FrameLayout root;
  public WebView web;
  public ChannelPlayer player;
  public ImageCacheProxy net;
  public B0.c_2 assetLoader;
  public String pickedFileText = "";
  /**
   * dispatchKeyEvent clears this on each first Back press and on each release; if it is true at
   * release, the short-press "back" script is skipped.
   */
  public boolean backHeld;
  public boolean imeVisible;
  public int imeHeight;
  /**
   * A new runnable is made at each first Back press and removed at release, so a release within
   * 800 ms cancels it.
   */
  private ActionRunnable backHold;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // These shared statics are set first, before any view or bridge is built.
    PlaybackUtils.ctx = getApplicationContext();
    PlaybackUtils.instance = new ShellBridge(this, 3);
    root = new FrameLayout(this);
    SurfaceView video = new SurfaceView(this);
    SurfaceView novaSurface = new SurfaceView(this);
    web = new WebView(this);
    // A transparent WebView lets the two SurfaceViews added beneath it show through.
    web.setBackgroundColor(Color.TRANSPARENT);
    root.addView(video);
    root.addView(novaSurface);
    // FrameLayout draws later children on top, so the WebView added last sits above both video
    // surfaces.
    root.addView(web);
    setContentView(root);

    net = new ImageCacheProxy(getCacheDir());
    assetLoader = new B0.c_2();
    assetLoader.a_2.add(new B0.b("appassets.androidplatform.net", "/assets/", new A.c_2(new C0.j_2(this))));
    web.getSettings().setJavaScriptEnabled(true);
    web.setWebViewClient(new AquaWebViewClient(this));
    web.setWebChromeClient(new ConsoleLogClient());

    // Kept in a field because onPause and onDestroy post work to this player's handler.
    player = new ChannelPlayer(this, video, new ShellBridge(this, 0));
    // Each name becomes a global object in the page; the test finds the billing bridge by its name
    // "AquaPlayBilling".
    web.addJavascriptInterface(player, "AquaPlayNative");
    web.addJavascriptInterface(new NovaPlayer(this, novaSurface, new ShellBridge(this, 1)), "AquaPlayNova");
    web.addJavascriptInterface(new TileController(this, root, new ShellBridge(this, 2)), "AquaPlayTiles");
    web.addJavascriptInterface(new BillingBridge(this, new ShellBridge(this, 3)), "AquaPlayBilling");
    web.addJavascriptInterface(new RecordingBridge(), "AquaPlayRec");
    root.setOnApplyWindowInsetsListener(new ShellBridge(this, 3));
    // Loaded last because objects added with addJavascriptInterface are only seen by pages loaded
    // after the call.
    web.loadUrl(PAGE_URL);
  }

  /** Runs a script in the page, from any thread. */
  public void runScript(String script) {
    // WebView must be used on the UI thread, so the script is always handed over through
    // runOnUiThread.
    runOnUiThread(new loader.TaskRunnable(2, this, script));
  }

  public void onShellEvent(String kind, String detail) {
    // JSONObject.quote makes both values JavaScript string literals, so kind "ended" with an empty
    // detail gives AquaPlayShell.event("ended",""); the && guards make the script do nothing when
    // the page lacks the function.
    runScript("window.AquaPlayShell&&AquaPlayShell.event&&AquaPlayShell.event("
        + JSONObject.quote(kind) + "," + JSONObject.quote(detail) + ")");
  }

  /** Hands the file pick result to the page. */
  public void postJson(String json) {
    // The json text is inserted unquoted, so it must be a valid object literal, such as
    // {"none":true}.
    runScript("window.AquaPlayShell&&AquaPlayShell.picked&&AquaPlayShell.picked(" + json + ")");
  }

  public void setEditing(boolean editing) {
    // Runs on the caller's thread, not posted.
    new TaskRunnable(this, editing, 0).run();
  }

  /** Gives the page the height left above the keyboard. */
  public void applyLayout() {
    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) web.getLayoutParams();
    // With a root height of 1080 and imeHeight 400 the page gets 680; max keeps the height at 0 or
    // above when imeHeight exceeds the root, and 0 restores MATCH_PARENT.
    params.height = imeHeight > 0 ? Math.max(0, root.getHeight() - imeHeight) : FrameLayout.LayoutParams.MATCH_PARENT;
    web.setLayoutParams(params);
  }

  public void onPageLoaded() {
    web.evaluateJavascript("window.AquaPlayShell&&AquaPlayShell.pendingUrl&&AquaPlayShell.pendingUrl()",
        new ScriptResultCallback(this));
  }

  @Override
  public boolean dispatchKeyEvent(KeyEvent event) {
    if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
      // Only the first down event schedules the hold check, so key repeats while Back is held add
      // nothing.
      if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
        backHeld = false;
        backHold = new ActionRunnable(this, 2);
        root.postDelayed(backHold, 800L);
      } else if (event.getAction() == KeyEvent.ACTION_UP) {
        root.removeCallbacks(backHold);
        if (!backHeld) {
          runScript("window.AquaPlayShell&&AquaPlayShell.key(\"back\",0)");
        }
        backHeld = false;
      }
      // Back is always consumed, so the activity's default Back handling never runs and the page
      // decides what Back does.
      return true;
    }
    return super.dispatchKeyEvent(event);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Results for any other request code are ignored once super has seen them.
    if (requestCode != 41) {
      return;
    }
    if (resultCode == RESULT_OK && data != null && data.getData() != null) {
      // A picked Uri goes to a task on a new thread; a cancelled pick or an empty result sends
      // {"none":true} straight away.
      new Thread(new loader.TaskRunnable(3, this, data.getData())).start();
    } else {
      postJson("{\"none\":true}");
    }
  }

  @Override
  protected void onPause() {
    super.onPause();
    player.handler.post(new PlaybackActionTask(player, 1));
  }

  @Override
  protected void onDestroy() {
    // The stop work is posted before super.onDestroy runs.
    player.handler.post(new PlaybackActionTask(player, 2));
    super.onDestroy();
  }
}
