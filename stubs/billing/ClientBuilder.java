/*
 * Stand-in for Play Billing's BillingClient.Builder, whose build() the bridge has inlined: holds the
 * purchases listener and the pending-purchases settings.
 */
package billing;

import android.content.Context;

import app.playback.BillingBridge;

import purchases.PendingPurchasesParams;

public final class ClientBuilder {
  public BillingBridge listener;
  public PendingPurchasesParams pendingPurchases;
  public boolean pendingPurchasesEnabled;

  public ClientBuilder(Context context) {
  }

  /** The testing client with billing overrides is never asked for here. */
  public boolean needsExtendedClient() {
    return false;
  }
}
