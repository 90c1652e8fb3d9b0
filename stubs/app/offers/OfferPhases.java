/*
 * Stand-in for Play Billing's ProductDetails.PricingPhases: the pricing phases of an offer, in order.
 */
package app.offers;

import java.util.ArrayList;

public final class OfferPhases {
  public ArrayList phases;
}
