/*
 * Stand-in for Play Billing's QueryProductDetailsParams (and its builder): the products to query.
 */
package billing;

import java.util.List;

public final class ProductQueryParams {
  public List productList;
}
