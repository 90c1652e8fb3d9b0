/*
 * Stand-in for Play Billing's BillingResult: the response code of a billing call (0 OK, 1 user
 * canceled, 3 billing unavailable, 7 item already owned, -3 service timeout).
 */
package billing;

public final class BillingResult {
  public final int responseCode;

  public BillingResult(int responseCode) {
    this.responseCode = responseCode;
  }
}
