/*
 * Sorts the result of an owned-purchases query into shared boolean flags, then sends one summary
 * built from those flags. The caller supplies the boxes, and this code only ever sets them to
 * true, so a flag that is already true stays true. The pending count is passed through untouched.
 */
package app.playback;

import com.android.billingclient.api.Purchase;

import java.util.Iterator;
import java.util.List;

import app.billing.BillingOutcome;
import app.runtime.BooleanBox;
import app.runtime.IntBox;

public final class PurchaseSorter {
   public final BooleanBox connected;
   public final BooleanBox subscribed;
   public final BillingBridge handler;
   public final BooleanBox lifetime;
   public final BooleanBox yearly;
   public final BooleanBox monthly;
   public final IntBox pending;

   public PurchaseSorter(BooleanBox connected, BooleanBox subscribed, BooleanBox lifetime, BooleanBox yearly, BooleanBox monthly, IntBox pending, BillingBridge handler) {
      this.connected = connected;
      this.subscribed = subscribed;
      this.handler = handler;
      this.lifetime = lifetime;
      this.yearly = yearly;
      this.monthly = monthly;
      this.pending = pending;
   }

   public final void processPurchases(BillingOutcome result, List list) {

         BooleanBox connected = this.connected;
         BooleanBox subscribed = this.subscribed;
         BillingBridge handler = this.handler;
         BooleanBox lifetime = this.lifetime;
         BooleanBox yearly = this.yearly;
         BooleanBox monthly = this.monthly;
         IntBox pending = this.pending;

         // A failed query clears the connected flag and skips the list, but the summary below is
         // still sent.
         if (result.responseCode != 0) {
            connected.value = false;
         } else {
            Iterator iterator = list.iterator();

            while(iterator.hasNext()) {
               Purchase purchase = (Purchase)iterator.next();
               // State 2 only sets the subscribed flag. State 1 acknowledges the purchase and
               // marks each premium tier its product ids contain, so a purchase that lists several
               // ids sets several flags.
               if (purchase.getPurchaseState() == 2) {
                  subscribed.value = true;
               } else if (purchase.getPurchaseState() == 1) {
                  handler.acknowledgePurchase(purchase);
                  if (purchase.getProducts().contains("premium_lifetime")) {
                     lifetime.value = true;
                  }

                  if (purchase.getProducts().contains("premium_yearly")) {
                     yearly.value = true;
                  }

                  if (purchase.getProducts().contains("premium_monthly")) {
                     monthly.value = true;
                  }
               }
            }
         }

         // Sent while holding the bridge's monitor, so it is serialized with other code that locks
         // the same bridge.
         synchronized(handler) {
            BillingBridge.sendOwnedSummary(connected, lifetime, yearly, monthly, subscribed, pending, handler);
         }
      }

}
