/*
 * Stand-in for Play Billing's ProductDetails: a product of the store's catalogue, with its id, type
 * ("inapp" or "subs"), raw JSON, subscription offers and one-time offer.
 */
package billing;

import java.util.ArrayList;

import org.json.JSONObject;

import app.billing.OneTimeOffer;

public final class ProductDetails {
  public String id;
  public String productType;
  public JSONObject json = new JSONObject();
  public ArrayList subscriptionOffers;
  public OneTimeOffer oneTimeOfferDetails;

  public OneTimeOffer oneTimeOffer() {
    return oneTimeOfferDetails;
  }
}
