/*
 * Stand-in for Play Billing's BillingFlowParams.ProductDetailsParams.Builder, whose build() the
 * bridge has inlined. The (int, char) arguments are the library's synthetic-constructor marker.
 */
package loader;

import billing.ProductDetails;

public final class ParamsBuilder {
  public ProductDetails productDetails;
  public String offerToken;

  public ParamsBuilder(int unused, char marker) {
  }
}
