/*
 * Stand-in for Play Billing's ProductDetails.OneTimePurchaseOfferDetails: formatted price and offer
 * token.
 */
package app.billing;

public final class OneTimeOffer {
  public String formattedPrice;
  public String offerToken;
}
