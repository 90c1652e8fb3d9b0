/*
 * On a load error, counts how many playlist variants are still excluded and asks RetryPolicy
 * whether the failing track should be excluded too. detach removes the handler from the owner's
 * listeners.
 */
package loader;

import source.LoadAttempt;

import android.net.Uri;
import android.os.SystemClock;

import policy.Decision;
import policy.LoadInfo;

import retry.RetryPolicy;

/**
 * Listens for load errors and excludes the failing track when the policy
 * asks for it.
 */
public final class LoadErrorHandler implements ErrorPolicy {

  public final Tracker owner;

  public LoadErrorHandler(Tracker owner) {
    this.owner = owner;
  }

  @Override
  public boolean shouldRetry(Uri failedUri, LoadAttempt attempt, boolean context) {
    // While a playlist is pending, nothing is counted or excluded.
    if (owner.pendingPlaylist != null) {
      return false;
    }
    long now = SystemClock.elapsedRealtime();
    Tracker tracker = owner;
    int unavailable = 0;
    for (int i = 0; i < tracker.playlist.variants.size(); i++) {
      TrackState benched = (TrackState) tracker.states.get(
          ((Variant) tracker.playlist.variants.get(i)).url);
      // A variant counts only while its exclusion time is still ahead of now: four variants with
      // one excluded give LoadInfo(1, 0, 4, 1).
      if (benched != null && now < benched.excludeUntilMs) {
        unavailable++;
      }
    }
    LoadInfo snapshot = new LoadInfo(1, 0, tracker.playlist.variants.size(), unavailable);
    Decision decision = RetryPolicy.choose(snapshot, attempt);
    // Exclusion needs a decision of type 2 and a state for the failing Uri; every path still
    // returns false.
    if (decision != null && decision.type == 2) {
      TrackState state = (TrackState) tracker.states.get(failedUri);
      if (state != null) {
        TrackState.exclude(state, decision.delayMs);
        return false;
      }
    }
    return false;
  }

  @Override
  public void detach() {
    owner.listeners.remove(this);
  }
}
