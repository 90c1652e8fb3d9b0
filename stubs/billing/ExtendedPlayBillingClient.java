/*
 * Stand-in for Play Billing's client with billing overrides (testing builds). The builder never asks
 * for it, so it is the plain stand-in client.
 */
package billing;

import android.content.Context;

import app.playback.BillingBridge;

import purchases.PendingPurchasesParams;

public final class ExtendedPlayBillingClient extends PlayBillingClient {
  public ExtendedPlayBillingClient(PendingPurchasesParams params, Context context, BillingBridge listener, ClientBuilder builder) {
    super(params, context, listener, builder);
  }

  public ExtendedPlayBillingClient(PendingPurchasesParams params, Context context, ClientBuilder builder) {
    super(params, context, builder);
  }
}
