/*
 * Sorts the result of an owned-purchases query into shared boolean flags, then sends one summary
 * built from those flags. The caller supplies the boxes, and this code only ever sets them to
 * true, so a flag that is already true stays true. The pending count is passed through untouched.
 */
package app.playback;

import com.android.billingclient.api.Purchase;

import java.util.Iterator;
import java.util.List;

import billing.BillingResult;
import kotlin.jvm.internal.Ref.BooleanRef;
import kotlin.jvm.internal.Ref.IntRef;

public final class PurchaseSorter {
   public final BooleanRef connected;
   public final BooleanRef subscribed;
   public final BillingBridge handler;
   public final BooleanRef lifetime;
   public final BooleanRef yearly;
   public final BooleanRef monthly;
   public final IntRef pending;

   public PurchaseSorter(BooleanRef connected, BooleanRef subscribed, BooleanRef lifetime, BooleanRef yearly, BooleanRef monthly, IntRef pending, BillingBridge handler) {
      this.connected = connected;
      this.subscribed = subscribed;
      this.handler = handler;
      this.lifetime = lifetime;
      this.yearly = yearly;
      this.monthly = monthly;
      this.pending = pending;
   }

   public final void processPurchases(BillingResult result, List list) {

         BooleanRef connected = this.connected;
         BooleanRef subscribed = this.subscribed;
         BillingBridge handler = this.handler;
         BooleanRef lifetime = this.lifetime;
         BooleanRef yearly = this.yearly;
         BooleanRef monthly = this.monthly;
         IntRef pending = this.pending;

         // A failed query clears the connected flag and skips the list, but the summary below is
         // still sent.
         if (result.responseCode != 0) {
            connected.element = false;
         } else {
            Iterator iterator = list.iterator();

            while(iterator.hasNext()) {
               Purchase purchase = (Purchase)iterator.next();
               // State 2 only sets the subscribed flag. State 1 acknowledges the purchase and
               // marks each premium tier its product ids contain, so a purchase that lists several
               // ids sets several flags.
               if (purchase.getPurchaseState() == 2) {
                  subscribed.element = true;
               } else if (purchase.getPurchaseState() == 1) {
                  handler.acknowledgePurchase(purchase);
                  if (purchase.getProducts().contains("premium_lifetime")) {
                     lifetime.element = true;
                  }

                  if (purchase.getProducts().contains("premium_yearly")) {
                     yearly.element = true;
                  }

                  if (purchase.getProducts().contains("premium_monthly")) {
                     monthly.element = true;
                  }
               }
            }
         }

         // Sent while holding the bridge's monitor, so it is serialized with other code that locks
         // the same bridge.
         synchronized(handler) {
            BillingBridge.reportOwned(connected, lifetime, yearly, monthly, subscribed, pending, handler);
         }
      }

}
