/*
 * Tests the AquaPlayBilling bridge of a Robolectric MainActivity by reading only the billing
 * events the page is given. ScriptLog records every script passed to evaluateJavascript. events()
 * keeps the ones that start with PREFIX, unquotes each string argument and parses it as JSON.
 * await() repeatedly idles the main looper until a given count of one event type has arrived.
 * Products and purchases are added to the bridge's billingClient lists before billingStart, so the
 * first queries already see them.
 */
package app.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import app.billing.OfferPhase;
import app.billing.OneTimeOffer;
import app.offers.OfferPhases;
import billing.ProductDetails;
import billing.SubscriptionOffer;
import com.android.billingclient.api.Purchase;
import com.aquaplay.tv.MainActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

/** AquaPlayBilling's jobs against the unpaid store, read from what reaches AquaPlayShell.billing. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BillingBridgeTest.ScriptLog.class)
public class BillingBridgeTest {

  /** Keeps every script the page is given. */
  @Implements(WebView.class)
  public static class ScriptLog extends ShadowWebView {
    /**
     * A copy-on-write list lets events() iterate over a snapshot while new scripts are being
     * added.
     */
    final List<String> scripts = new CopyOnWriteArrayList<>();

    @Implementation
    @Override
    protected void evaluateJavascript(String script, ValueCallback<String> callback) {
      scripts.add(script);
      // Calling super after recording keeps the shadow's own handling of the script.
      super.evaluateJavascript(script, callback);
    }
  }

  /**
   * This must match the shell's billing call exactly, guards included, or no event is found.
   */
  private static final String PREFIX = "window.AquaPlayShell&&AquaPlayShell.billing&&AquaPlayShell.billing(";

  private MainActivity activity;
  private BillingBridge billing;

  @Before
  public void start() {
    activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    billing = (BillingBridge) shadowOf(activity.web).getJavascriptInterface("AquaPlayBilling");
  }

  /** The billing events of type t the page got so far. */
  private List<JSONObject> events(String t) throws Exception {
    List<JSONObject> found = new ArrayList<>();
    for (String s : ((ScriptLog) Shadow.extract(activity.web)).scripts) {
      if (!s.startsWith(PREFIX)) continue;
      // Dropping the prefix and the closing ")" leaves a JavaScript string literal; nextValue
      // unescapes it to the JSON text, which is then parsed as an object.
      String quoted = s.substring(PREFIX.length(), s.length() - 1);
      JSONObject event = new JSONObject((String) new JSONTokener(quoted).nextValue());
      if (event.getString("t").equals(t)) found.add(event);
    }
    return found;
  }

  /** Waits (at most 20 s) until the page has n events of type t, and returns the last. */
  private JSONObject await(String t, int n) throws Exception {
    long end = System.currentTimeMillis() + 20000;
    while (events(t).size() < n && System.currentTimeMillis() < end) {
      Thread.sleep(10);
      // Idling runs the scripts posted to the main looper; the sleep gives work on other threads
      // time to finish.
      shadowOf(Looper.getMainLooper()).idle();
    }
    List<JSONObject> found = events(t);
    // The count must match exactly, so an extra event of the same type also fails the test.
    assertEquals(t + " events", n, found.size());
    return found.get(n - 1);
  }

  private static void assertNothingOwned(JSONObject owned) throws Exception {
    assertTrue(owned.getBoolean("ok"));
    assertFalse(owned.getBoolean("lifetime"));
    assertFalse(owned.getBoolean("yearly"));
    assertFalse(owned.getBoolean("monthly"));
    assertFalse(owned.getBoolean("pending"));
  }

  /** Lets a store app handle play.google.com pages. */
  private void installStore() {
    ComponentName store = new ComponentName("com.android.vending", "com.android.vending.Open");
    IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
    filter.addCategory(Intent.CATEGORY_DEFAULT);
    filter.addDataScheme("https");
    filter.addDataAuthority("play.google.com", null);
    shadowOf(activity.getPackageManager()).addActivityIfNotPresent(store);
    // Both the component and its filter are needed before an https play.google.com view intent
    // aimed at the store package resolves.
    shadowOf(activity.getPackageManager()).addIntentFilterForActivity(store, filter);
  }

  @Test
  public void startReportsReadyProductsAndOwnedAndRequeries() throws Exception {
    // Not connected yet, a refresh starts billing.
    billing.billingRefresh();
    JSONObject ready = await("ready", 1);
    assertTrue(ready.getBoolean("ok"));
    assertEquals(0, ready.getInt("code"));
    // The bridge is connected by now, so ready, products and owned each arrive once; the lists are
    // still empty, so nothing is owned.
    assertEquals(0, await("products", 1).getJSONArray("list").length());
    assertNothingOwned(await("owned", 1));

    // While connected, billingStart queries products and purchases again, which makes a second
    // event of each type.
    billing.billingStart();
    await("products", 2);
    assertNothingOwned(await("owned", 2));

    // Connected, a refresh queries the owned purchases only; the client answers in order, so a
    // product query would have reached the page by now.
    billing.billingRefresh();
    assertNothingOwned(await("owned", 3));
    // Products stays at 2 and ready at 1, which shows the connected refresh neither reconnected
    // nor queried products.
    assertEquals(2, events("products").size());
    assertEquals(1, events("ready").size());
  }

  @Test
  public void buyListsPricesAndUnpaidFlowEndsInError() throws Exception {
    ProductDetails lifetime = new ProductDetails();
    lifetime.id = "premium_lifetime";
    lifetime.productType = "inapp";
    lifetime.oneTimeOfferDetails = new OneTimeOffer();
    lifetime.oneTimeOfferDetails.formattedPrice = "9,99 €";
    lifetime.oneTimeOfferDetails.offerToken = "once";
    ProductDetails yearly = new ProductDetails();
    yearly.id = "premium_yearly";
    yearly.productType = "subs";
    yearly.subscriptionOffers = new ArrayList();
    yearly.subscriptionOffers.add(offer("intro", "trial", "0 €", "P1M"));
    yearly.subscriptionOffers.add(offer(null, "base", "19,99 €", "P1Y"));
    billing.billingClient.products.add(lifetime);
    billing.billingClient.products.add(yearly);

    // The two products were added before starting, so the first products event already lists both.
    billing.billingStart();
    JSONArray list = await("products", 1).getJSONArray("list");
    assertEquals(2, list.length());
    for (int i = 0; i < 2; i++) {
      JSONObject p = list.getJSONObject(i);
      if (p.getString("id").equals("premium_lifetime")) {
        assertEquals("9,99 €", p.getString("price"));
        // A one-time product has no billing period, so period is sent as an empty string.
        assertEquals("", p.getString("period"));
      } else {
        // the base plan (no offer id) wins; its last phase gives price and period
        assertEquals("premium_yearly", p.getString("id"));
        assertEquals("19,99 €", p.getString("price"));
        assertEquals("P1Y", p.getString("period"));
      }
    }

    // An id not among the listed products is refused with false.
    assertFalse(billing.billingBuy("premium_monthly"));
    assertTrue(billing.billingBuy("premium_yearly"));
    JSONObject bought = await("bought", 1);
    assertEquals("premium_yearly", bought.getString("id"));
    assertEquals("error", bought.getString("state"));
    // The purchase flow ends as state "error" with the client's code 3.
    assertEquals(3, bought.getInt("code"));
    assertTrue(billing.billingBuy("premium_lifetime"));
    bought = await("bought", 2);
    assertEquals("premium_lifetime", bought.getString("id"));
    assertEquals("error", bought.getString("state"));
  }

  /**
   * Each offer has two phases; the first, 1 € per P1W, is there to show that only the last phase
   * is read.
   */
  private static SubscriptionOffer offer(String id, String token, String price, String period) {
    SubscriptionOffer offer = new SubscriptionOffer();
    offer.offerId = id;
    offer.offerToken = token;
    offer.pricing = new OfferPhases();
    offer.pricing.phases = new ArrayList();
    OfferPhase first = new OfferPhase();
    first.formattedPrice = "1 €";
    first.billingPeriod = "P1W";
    OfferPhase last = new OfferPhase();
    last.formattedPrice = price;
    last.billingPeriod = period;
    offer.pricing.phases.add(first);
    offer.pricing.phases.add(last);
    return offer;
  }

  @Test
  public void ownedPurchaseShowsAndIsAcknowledged() throws Exception {
    Purchase bought = new Purchase(new JSONObject().put("purchaseState", 1).put("purchaseToken", "tok1")
        .put("acknowledged", false).put("productIds", new JSONArray().put("premium_lifetime")));
    Purchase waiting = new Purchase(new JSONObject().put("purchaseState", 2).put("purchaseToken", "tok2")
        .put("acknowledged", false).put("productIds", new JSONArray().put("premium_monthly")));
    // Purchase state 1 goes in the inapp list and state 2 in subs; the assertions below show 1
    // counted as owned and 2 as pending.
    billing.billingClient.purchases.get("inapp").add(bought);
    billing.billingClient.purchases.get("subs").add(waiting);

    billing.billingStart();
    JSONObject owned = await("owned", 1);
    assertTrue(owned.getBoolean("lifetime"));
    assertFalse(owned.getBoolean("yearly"));
    // a pending purchase counts as pending only, not as its tier
    assertFalse(owned.getBoolean("monthly"));
    assertTrue(owned.getBoolean("pending"));
    long end = System.currentTimeMillis() + 20000;
    // This loop does not idle the main looper; it only waits up to 20 s for the acknowledged flag.
    while (!bought.c.optBoolean("acknowledged") && System.currentTimeMillis() < end) {
      Thread.sleep(10);
    }
    assertTrue(bought.c.getBoolean("acknowledged"));
    // Only the owned purchase is acknowledged; the pending one keeps false.
    assertFalse(waiting.c.getBoolean("acknowledged"));
  }

  @Test
  public void redeemOpensTheRedeemPageWithTheCleanedCode() throws Exception {
    // A code made only of characters that are dropped is refused with false before any store is
    // installed.
    assertFalse(billing.billingRedeem(" -+!  "));
    installStore();
    StringBuilder code = new StringBuilder("ab-12 CD");
    while (code.length() < 80) code.append('x');
    // "ab-12 CD" plus 72 x's is 80 characters; dropping the dash and the space leaves "ab12CD" and
    // 72 x's, 78 in all, which is cut to 64, so "ab12CD" and 58 x's are kept with their case.
    assertTrue(billing.billingRedeem(code.toString()));
    // The page is opened by a task on the main looper, so the looper must idle before the intent
    // is seen.
    shadowOf(Looper.getMainLooper()).idle();
    Intent opened = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, opened.getAction());
    assertEquals("com.android.vending", opened.getPackage());
    String kept = opened.getData().getQueryParameter("code");
    assertEquals(64, kept.length());
    assertTrue(kept.startsWith("ab12CDxx"));
    assertEquals("https://play.google.com/redeem?code=" + kept, opened.getDataString());
  }

  @Test
  public void installerNamesTheInstallingStore() {
    // An app with no recorded install source reports "", and after the source is set it reports
    // the installer's package name.
    assertEquals("", billing.installer());
    shadowOf(activity.getPackageManager()).setInstallSourceInfo("com.aquaplay.tv", null, "com.android.vending");
    assertEquals("com.android.vending", billing.installer());
  }

  @Test
  public void openStoreOpensThisAppsPage() {
    assertTrue(billing.openStore());
    shadowOf(Looper.getMainLooper()).idle();
    Intent any = shadowOf(activity).getNextStartedActivity();
    assertEquals("https://play.google.com/store/apps/details?id=com.aquaplay.tv", any.getDataString());
    // With no store installed, the intent aimed at the store package does not resolve, so
    // ActionTask falls back to one with no package.
    assertNull(any.getPackage());

    installStore();
    assertTrue(billing.openStore());
    shadowOf(Looper.getMainLooper()).idle();
    Intent store = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, store.getAction());
    assertEquals("https://play.google.com/store/apps/details?id=com.aquaplay.tv", store.getDataString());
    // Once a store handles the page, the intent keeps the store package.
    assertEquals("com.android.vending", store.getPackage());
  }
}
