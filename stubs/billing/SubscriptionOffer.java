/*
 * Stand-in for Play Billing's ProductDetails.SubscriptionOfferDetails: offer token, offer id (null
 * for a base plan) and pricing phases.
 */
package billing;

import app.offers.OfferPhases;

public final class SubscriptionOffer {
  public String offerToken;
  public String offerId;
  public OfferPhases pricing;
}
