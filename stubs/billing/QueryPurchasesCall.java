/*
 * Stand-in for the call inside Play Billing's queryPurchasesAsync: on the client's background thread
 * it answers the listener with code 0 and the purchases the store holds for one product type.
 */
package billing;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import app.playback.PurchaseSorter;

public final class QueryPurchasesCall implements Callable<Object> {
  public final PlayBillingClient client;
  public final PurchaseSorter listener;
  public final String productType;

  public QueryPurchasesCall(PlayBillingClient client, PurchaseSorter listener, String productType) {
    this.client = client;
    this.listener = listener;
    this.productType = productType;
  }

  @Override
  public Object call() {
    listener.processPurchases(new BillingResult(0), new ArrayList(client.purchases.get(productType)));
    return null;
  }
}
