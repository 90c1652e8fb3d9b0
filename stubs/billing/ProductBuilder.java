/*
 * Stand-in for Play Billing's QueryProductDetailsParams.Product.Builder, whose build() the bridge has
 * inlined.
 */
package billing;

public final class ProductBuilder {
  public String productId;
  public String productType;
}
