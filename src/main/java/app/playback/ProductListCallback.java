/*
 * Handles one product details reply in a batch of queries that share one JSON array and one
 * countdown box. Each product becomes a JSON entry of id, price and period that is appended to the
 * shared array and also cached in the bridge's pendingProducts by id. Every reply, failed or not,
 * counts the box down once, and the reply that brings it to zero posts the whole list to the web
 * page.
 */
package app.playback;

import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import billing.BillingResult;
import app.billing.OfferPhase;
import app.billing.OneTimeOffer;
import billing.ProductDetails;
import billing.SubscriptionOffer;
import app.offers.OfferPhases;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref.IntRef;
import app.support.ProductList;

public final class ProductListCallback {
   public final BillingBridge owner;
   public final JSONArray products;
   public final String productType;
   public final IntRef remaining;

   public ProductListCallback(BillingBridge owner, JSONArray products, String productType, IntRef remaining) {
      this.owner = owner;
      this.products = products;
      this.productType = productType;
      this.remaining = remaining;
   }

   public final void onProductDetails(BillingResult result, ProductList productList) {
      try {
         BillingBridge owner = this.owner;
         JSONArray products = this.products;
         String productType = this.productType;
         IntRef remaining = this.remaining;

         int code = result.responseCode;
         // A failed query adds no entries but still counts down below, so the list is posted even
         // when some queries fail.
         if (code != 0) {
            Log.w("AquaPlayBilling", "products " + productType + ": " + code);
         } else {
            Iterator iterator = ((List)productList.segmentDetails).iterator();

            while(iterator.hasNext()) {
               ProductDetails detail = (ProductDetails)iterator.next();
               owner.pendingProducts.put(detail.id, detail);
               JSONObject entry = (new JSONObject()).put("id", detail.id);
               if (Intrinsics.areEqual(detail.productType, "subs")) {
                  // For subscriptions, price and period come from the last pricing phase of the
                  // selected offer, and any missing piece gives an empty string.
                  SubscriptionOffer offer = BillingBridge.selectOffer(detail);
                  OfferPhase phase = null;
                  Object last = null;
                  if (offer != null) {
                     OfferPhases pricing = offer.pricing;
                     if (pricing != null) {
                        ArrayList phases = pricing.phases;
                        if (phases != null) {
                           // An empty phase list leaves both last and phase null, so price and
                           // period become empty strings.
                           if (!phases.isEmpty()) {
                              last = phases.get(phases.size() - 1);
                           }
                           phase = (OfferPhase)last;
                           last = phase;
                        }
                     }
                  }

                  String price;
                  if (last == null || (price = phase.formattedPrice) == null) {
                     price = "";
                  }

                  JSONObject withPrice = entry.put("price", price);
                  String period;
                  if (last == null || (period = phase.billingPeriod) == null) {
                     period = "";
                  }

                  withPrice.put("period", period);
               } else {
                  // Other products use the one-time offer price and always an empty period.
                  OneTimeOffer oneTimeOffer = detail.oneTimeOffer();
                  String price;
                  if (oneTimeOffer == null || (price = oneTimeOffer.formattedPrice) == null) {
                     price = "";
                  }

                  entry.put("price", price).put("period", "");
               }

               // Appends are synchronized on the shared array itself.
               synchronized(products) {
                  products.put(entry);
               }
            }
         }

         // For example, with the box at 2 the first reply leaves 1 and posts nothing, and the
         // second reaches 0 and posts {"t":"products","list":[...]}.
         if (--remaining.element == 0) {
            JSONObject message = (new JSONObject()).put("t", "products").put("list", products);
            owner.postToWeb(message);
         }

      } catch (Throwable t) {
         // Any Throwable, including the checked JSONException from put, propagates unchanged and
         // unwrapped.
         throw sneakyThrow(t);
      }
   }

   // Rethrows checked exceptions from the JSON calls without declaring them.
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
