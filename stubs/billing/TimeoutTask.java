/*
 * Stand-in for the timeout task of Play Billing's queryPurchasesAsync (kind 3): a purchase query that
 * did not answer in time answers -3 (service timeout) with no purchases.
 */
package billing;

import com.google.common.collect.ImmutableList;

import app.playback.PurchaseSorter;

public final class TimeoutTask implements Runnable {
  public final PurchaseSorter listener;

  public TimeoutTask(int kind, PlayBillingClient client, PurchaseSorter listener) {
    this.listener = listener;
  }

  @Override
  public void run() {
    listener.processPurchases(new BillingResult(-3), ImmutableList.of());
  }
}
