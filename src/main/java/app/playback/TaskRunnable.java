/*
 * Runs one of five deferred jobs picked by the task code, casting target to the type that job
 * needs: toggling the soft keyboard, pausing or resuming a NovaPlayer, pausing or starting an
 * AvosMediaPlayer, pausing or resuming a ChannelPlayer's engine, or setting a PlayerCore option. For tasks 1 to
 * 3 a true flag means pause, and task 1 hands the player call itself to a new task-2 instance on
 * the host's playerExecutor.
 */
package app.playback;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;

import com.aquaplay.tv.MainActivity;
import com.archos.medialib.AvosMediaPlayer;

import media.PlayerControl;

import player.OptionChangedEvent;
import player.PlayerCore;

public final class TaskRunnable implements Runnable {
  public final int task;
  public final Object target;
  public final boolean flag;

  public TaskRunnable(Object target, boolean flag, int task) {
    this.task = task;
    this.target = target;
    this.flag = flag;
  }

  /**
   * Shorthand for task 2, the player pause or start job.
   */
  public TaskRunnable(boolean flag, AvosMediaPlayer target) {
    this(target, flag, 2);
  }

  @Override
  public final void run() {
    switch (this.task) {
    case 0: {
      MainActivity activity = (MainActivity) this.target;
      Object service = activity.getSystemService(Context.INPUT_METHOD_SERVICE);
      InputMethodManager inputMethodManager;
      if (service instanceof InputMethodManager) {
        inputMethodManager = (InputMethodManager) service;
      } else {
        inputMethodManager = null;
      }
      if (inputMethodManager != null) {
        if (this.flag) {
          WebView webView = activity.web;
          inputMethodManager.showSoftInput(webView, InputMethodManager.SHOW_IMPLICIT);
        } else {
          View webView2 = activity.web;
          inputMethodManager.hideSoftInputFromWindow(webView2.getWindowToken(), 0);
        }

        Log.i("AquaPlay", "editing " + (this.flag ? "on" : "off"));
        // re-apply the layout a few times while the keyboard animates
        if (activity.root != null) {
          // Each delay gets its own layout pass through ActionRunnable code 1, the last one 1400
          // ms after the toggle.
          for (long delay : new long[]{  120L, 300L, 550L, 900L, 1400L}) {
            View view = activity.root;
            view.postDelayed(new ActionRunnable(activity, 1), delay);
          }
        }
      }
      return;
    }
    case 1: {
      NovaPlayer host = (NovaPlayer) this.target;
      host.paused = this.flag;
      AvosMediaPlayer player = host.player;
      // Only a prepared player is touched; otherwise just the paused flag changes.
      if (player != null && host.prepared) {
        host.playerExecutor.execute(new TaskRunnable(this.flag, player));
        host.playing = !this.flag;
        host.setState(this.flag ? "ready" : "playing");
        if (this.flag) {
          host.handler.removeCallbacks(host.cueRunnable);
          long cueMs = host.cueRemainingMs;
          if (cueMs > 0L) {
            // Saves how much of the cue delay is left: with cueRemainingMs 5000 and 2000 ms since
            // cueClockStartMs it becomes 3000, and an overdue cue is clamped to 1 so it stays
            // positive and is reposted on resume.
            long left = cueMs - (System.currentTimeMillis() - host.cueClockStartMs);
            host.cueRemainingMs = left < 1L ? 1L : left;
          }
        } else if (host.cueRemainingMs > 0L) {
          // Resuming restarts the clock from now and reposts the cue with the remaining delay.
          host.cueClockStartMs = System.currentTimeMillis();
          host.handler.postDelayed(host.cueRunnable, host.cueRemainingMs);
        }
      }
      return;
    }
    case 2: {
      AvosMediaPlayer player = (AvosMediaPlayer) this.target;
      try {
        if (this.flag) {
          player.pause();
        } else {
          player.start();
        }
      } catch (Throwable error) {
        Log.w("AquaPlay", "nova pause: " + error);
      }
      return;
    }
    case 3: {
      u.y_2 core = ((ChannelPlayer) this.target).engine;
      if (core != null) {
        core.A(!this.flag);
      }
      return;
    }
    default: {
      PlayerControl control = (PlayerControl) this.target;
      control.getClass();
      PlayerCore core = control.owner.core;
      // The event goes out only when the option actually changes, so repeated calls with the same
      // flag send nothing.
      if (core.optionEnabled != this.flag) {
        core.optionEnabled = this.flag;
        OptionChangedEvent msg = new OptionChangedEvent(this.flag);
        core.listeners.sendEvent(23, msg);
      }
      return;
    }
    }
  }
}
