/*
 * Stand-in for Play Billing's BillingFlowParams.ProductDetailsParams: the product a purchase flow is for.
 */
package billing;

import loader.ParamsBuilder;

public final class ProductDetailsParams {
  public final ProductDetails productDetails;

  public ProductDetailsParams(ParamsBuilder builder) {
    this.productDetails = builder.productDetails;
  }
}
