/*
 * Stand-in for Play Billing's ProductDetails.PricingPhase: formatted price and ISO 8601 billing
 * period.
 */
package app.billing;

public final class OfferPhase {
  public String formattedPrice;
  public String billingPeriod;
}
