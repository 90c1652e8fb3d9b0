/*
 * Stand-in for Play Billing's QueryProductDetailsResult: the product details a query found.
 */
package app.support;

import java.util.List;

public final class ProductList {
  public final List segmentDetails;

  public ProductList(List segmentDetails) {
    this.segmentDetails = segmentDetails;
  }
}
