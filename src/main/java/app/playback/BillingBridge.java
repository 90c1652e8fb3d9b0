package app.playback;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;

import billing.AcknowledgeParams;
import billing.BillingResult;
import billing.ClientBuilder;
import billing.ExtendedPlayBillingClient;
import billing.FlowParams;
import billing.PlayBillingClient;
import billing.Product;
import billing.ProductBuilder;
import billing.ProductDetails;
import billing.ProductDetailsParams;
import billing.ProductQueryParams;
import billing.QueryPurchasesCall;
import billing.SubscriptionOffer;
import billing.TimeoutTask;

import callbacks.ActionTask;
import callbacks.ConnectionListener;
import callbacks.ResultListener;

import kotlin.collections.EmptyList;

import com.android.billingclient.api.Purchase;
import com.aquaplay.tv.MainActivity;
import kotlin.collections.CollectionsKt;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import android.util.Pair;

import loader.TaskRunnable;
import loader.ParamsBuilder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import purchases.PendingPurchasesParams;

import kotlin.jvm.internal.Ref.BooleanRef;
import kotlin.jvm.internal.Ref.IntRef;

import kotlin.text.StringsKt;

import update.UpdateParams;

/**
 * JavaScript bridge to Google Play Billing:
 *  - queries the details of the three premium products,
 *  - starts purchases, acknowledges them, reports ownership to the web UI,
 *  - launches Google Play's redeem screen.
 */
public final class BillingBridge {

    public final MainActivity activity;
    public final ShellBridge listener;
    public final PlayBillingClient billingClient;
    public final ConcurrentHashMap pendingProducts = new ConcurrentHashMap();
    public volatile String pendingId = "";
    public volatile boolean connected;
    public volatile boolean connecting;

    public BillingBridge(MainActivity activity, ShellBridge listener) {
        this.activity = activity;
        this.listener = listener;
        ClientBuilder builder = new ClientBuilder(activity);
        builder.listener = this;
        builder.pendingPurchases = new PendingPurchasesParams();
        builder.pendingPurchasesEnabled = true;
        PlayBillingClient build;
        if (builder.listener == null) {
            throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
        }
        if (builder.pendingPurchases == null) {
            throw new IllegalArgumentException("Pending purchases for one-time products must be supported.");
        }
        builder.pendingPurchases.getClass();
        if (builder.listener != null) {
            PendingPurchasesParams params = builder.pendingPurchases;
            BillingBridge purchasesListener = builder.listener;
            build = builder.needsExtendedClient() ? new ExtendedPlayBillingClient(params, activity,  purchasesListener, builder): new PlayBillingClient(params, activity,  purchasesListener, builder);
        } else {
            PendingPurchasesParams params2 = builder.pendingPurchases;
            build = builder.needsExtendedClient() ? new ExtendedPlayBillingClient(params2, activity,  builder) : new PlayBillingClient(params2, activity,  builder);
        }
        this.billingClient = build;
    }

    /** Connects, or when already connected queries product details and owned purchases again. */
    @JavascriptInterface
    public final void billingStart() throws JSONException {
        if (this.connected) {
            queryProductDetails();
            queryOwnedPurchases();
            return;
        }
        if (this.connecting) {
            return;
        }
        connecting = true;
        try {
            this.billingClient.startConnection(new ConnectionListener(this));
        } catch (Throwable e) {
            connecting = false;
            Log.w("AquaPlayBilling", "start: " + e.getMessage());
            JSONObject event = new JSONObject().put("t", "ready").put("ok", false).put("code", -1);
            postToWeb(event);
        }
    }

    /** Reports {owned, lifetime, yearly, monthly, pending} once both purchase queries have answered. */
    public static final void reportOwned(BooleanRef ok, BooleanRef lifetime, BooleanRef yearly, BooleanRef monthly,
            BooleanRef pending, IntRef remaining, BillingBridge bridge) {
        try {
            if (--remaining.element > 0) {
                return;
            }
            JSONObject event = new JSONObject().put("t", "owned").put("ok", ok.element).put("lifetime", lifetime.element)
                    .put("yearly", yearly.element).put("monthly", monthly.element).put("pending", pending.element);
            bridge.postToWeb(event);
        } catch (Throwable ex) {
            throw rethrow(ex);
        }
    }

    /** Queries purchases over inapp and subs; the answers end in reportOwned. */
    public final void queryOwnedPurchases() {
        IntRef remaining = new IntRef();
        remaining.element = 2;
        BooleanRef ok = new BooleanRef();
        ok.element = true;
        BooleanRef lifetime = new BooleanRef();
        BooleanRef yearly = new BooleanRef();
        BooleanRef monthly = new BooleanRef();
        BooleanRef pending = new BooleanRef();
        List types = Arrays.asList("inapp", "subs");
        Iterator it = types.iterator();
        while (it.hasNext()) {
            String productType = (String) it.next();
            if (productType == null) {
                throw new IllegalArgumentException("Product type must be set");
            }
            PurchaseSorter sorter = new PurchaseSorter(ok, pending, lifetime, yearly, monthly, remaining, this);

            PlayBillingClient billingClient = this.billingClient;
            billingClient.getClass();
            QueryPurchasesCall call = new QueryPurchasesCall(billingClient, sorter, productType);

            if (PlayBillingClient.submit(call, 30000L, new TimeoutTask(3, billingClient, sorter), billingClient.uiHandler(), billingClient.backgroundExecutor()) == null) {
                BillingResult result = billingClient.failureResult();
                billingClient.logFailure(25, 9, result);
                sorter.processPurchases(result, com.google.common.collect.ImmutableList.of());
            }
        }
    }

    /** Queries the details of the three premium products; each answer goes to a ProductListCallback. */
    public final void queryProductDetails() {
        JSONArray fields = new JSONArray();
        IntRef remaining = new IntRef();
        remaining.element = 3;
        List products = Arrays.asList(
                new Pair("premium_lifetime", "inapp"),
                new Pair("premium_yearly", "subs"),
                new Pair("premium_monthly", "subs"));
        Iterator it = products.iterator();
        while (it.hasNext()) {
            Pair pair = (Pair) it.next();
            String id = (String) pair.first;
            String type = (String) pair.second;
            ProductQueryParams billing = new ProductQueryParams();
            ProductBuilder productBuilder = new ProductBuilder();
            productBuilder.productId = id;
            productBuilder.productType = type;
            if ("first_party".equals(type)) {
                throw new IllegalArgumentException("Serialized doc id must be provided for first party products.");
            }
            if (productBuilder.productId == null) {
                throw new IllegalArgumentException("Product id must be provided.");
            }
            if (productBuilder.productType == null) {
                throw new IllegalArgumentException("Product type must be provided.");
            }
            List productList = CollectionsKt.listOf(new Product(productBuilder));
            if (productList.isEmpty()) {
                throw new IllegalArgumentException("Product list cannot be empty.");
            }
            HashSet types = new HashSet();
            Iterator it2 = productList.iterator();
            while (it2.hasNext()) {
                Product product = (Product) it2.next();
                if (!"play_pass_subs".equals(product.productType)) {
                    types.add(product.productType);
                }
            }
            if (types.size() > 1) {
                throw new IllegalArgumentException("All products should be of the same product type.");
            }
            billing.productList = com.google.common.collect.ImmutableList.copyOf(productList);
            if (billing.productList == null) {
                throw new IllegalArgumentException("Product list must be set to a non empty list.");
            }
            ProductQueryParams build = new ProductQueryParams();
            build.productList = billing.productList;
            ProductListCallback callback = new ProductListCallback(this, fields, id, remaining);
            this.billingClient.queryProductDetails(build, callback);
        }
    }

    /** Queries owned purchases again, or starts billing when not connected yet. */
    @JavascriptInterface
    public final void billingRefresh() throws JSONException {
        if (this.connected) {
            queryOwnedPurchases();
        } else {
            billingStart();
        }
    }

    /** Package name of the store that installed this app, or "" when unknown. */
    @JavascriptInterface
    public final String installer() {
        MainActivity a = activity;
        try {
            PackageManager pm = a.getPackageManager();
            String src;
            if (Build.VERSION.SDK_INT >= 30) {
                src = pm.getInstallSourceInfo(a.getPackageName()).getInstallingPackageName();
                return src != null ? src : "";
            }
            src = pm.getInstallerPackageName(a.getPackageName());
            return src != null ? src : "";
        } catch (Exception e) {
            return "";
        }
    }

    /** Opens Google Play's redeem screen for a code (letters and digits only, at most 64).
     * Prefers the Play Store app directly; any other handler otherwise. */
    @JavascriptInterface
    public final boolean billingRedeem(String code) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < code.length(); i++) {
            char c = code.charAt(i);
            if (Character.isLetterOrDigit(c)) sb.append(c);
        }
        String cleaned = sb.toString();
        String hp = StringsKt.take(cleaned, 64);
        if (hp.length() == 0) return false;
        Uri data = Uri.parse("https://play.google.com/redeem?code=" + Uri.encode(hp));
        MainActivity a = this.activity;
        PackageManager packageManager = a.getPackageManager();
        Intent intent = new Intent("android.intent.action.VIEW", data).setPackage("com.android.vending").addFlags(268435456);
        Intent fallback = new Intent("android.intent.action.VIEW", data).addFlags(268435456);
        if (intent.resolveActivity(packageManager) == null) {
            if (fallback.resolveActivity(packageManager) == null) return false;
            intent = fallback;
        }
        a.runOnUiThread(new TaskRunnable(1, this, intent));
        return true;
    }


    /** Starts the purchase flow for a queried product; the result is reported
     *  as a "bought" event, not through the return value. */
    @JavascriptInterface
    public final boolean billingBuy(String id) {
        ProductDetails details = (ProductDetails) this.pendingProducts.get(id);
        if (details == null) return false;

        ParamsBuilder productUpdateData = new ParamsBuilder(2, '\u0000');
        productUpdateData.productDetails = details;
        if (details.oneTimeOffer() != null) {
            details.oneTimeOffer().getClass();
            String str = details.oneTimeOffer().offerToken;
            if (str != null) productUpdateData.offerToken = str;
        }

        if ("subs".equals(details.productType)) {
            SubscriptionOffer offer = selectOffer(details);
            if (offer == null) return false;
            String token = offer.offerToken;
            if (TextUtils.isEmpty(token)) {
                throw new IllegalArgumentException("offerToken can not be empty");
            }
            productUpdateData.offerToken = token;
        }

        List list = CollectionsKt.listOf(new ProductDetailsParams(productUpdateData));
        ArrayList arrayList = new ArrayList(list);
        boolean empty = arrayList.isEmpty();
        if (empty) {
            throw new IllegalArgumentException("Details of the products must be provided.");
        }
        Iterator it = arrayList.iterator();
        while (it.hasNext()) {
            if (((ProductDetailsParams) it.next()) == null) {
                throw new IllegalArgumentException("ProductDetailsParams cannot be null.");
            }
        }
        FlowParams flowParams = new FlowParams();
        flowParams.fromPackage = !empty && !((ProductDetailsParams) arrayList.get(0)).productDetails.json.optString("packageName").isEmpty();
        int oldPurchaseSet = (TextUtils.isEmpty(null) && TextUtils.isEmpty(null)) ? 0 : 1;
        boolean noExternalId = TextUtils.isEmpty(null);
        if (oldPurchaseSet != 0 && !noExternalId) {
            throw new IllegalArgumentException("Please provide Old SKU purchase information(token/id) or original external transaction id, not both.");
        }

        flowParams.updateParams = new UpdateParams();
        flowParams.extraParams = new ArrayList();
        flowParams.productDetailsParamsList = com.google.common.collect.ImmutableList.copyOf(arrayList);

        this.pendingId = id;
        this.activity.runOnUiThread(new DispatchTask2(this, flowParams, id, 0));
        return true;
    }

    public final void sendBoughtEvent(int code, String id, String state) {
        try {
            JSONObject event = new JSONObject().put("t", "bought").put("id", id).put("state", state).put("code", code);
            postToWeb(event);
        } catch (Throwable ex) {
            throw rethrow(ex);
        }
    }

    /** Throws any throwable without declaring it. */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /** Reports the result of a purchase flow and acknowledges the new purchases. */
    public final void handlePurchaseUpdate(BillingResult result, List purchases) {
        String id = this.pendingId;
        this.pendingId = "";
        int responseCode = result.responseCode;
        if (responseCode != 0) {
            if (responseCode != 1) {
                 if (responseCode == 7) {
                    sendBoughtEvent(responseCode, id, "owned");
                    queryOwnedPurchases();
                    return;
                }
                sendBoughtEvent(responseCode, id, "error");
                return;
            }
            sendBoughtEvent(responseCode, id, "canceled");
            return;
        }
        if (purchases == null) purchases = EmptyList.INSTANCE;
        Iterator it = purchases.iterator();
        while (it.hasNext()) {
            acknowledgePurchase((Purchase) it.next());
        }
        String state = "purchased";
        if (!purchases.isEmpty()) {
            Iterator it2 = purchases.iterator();
            while (true) {
                if (!it2.hasNext()) break;
                if (((Purchase) it2.next()).getPurchaseState() == 2) {
                    state = "pending";
                    break;
                }
            }
        }
        sendBoughtEvent(result.responseCode, id, state);
        queryOwnedPurchases();
    }

    /** Acknowledges a purchased purchase that is not acknowledged yet. */
    public final void acknowledgePurchase(Purchase purchase) {
         if (purchase.getPurchaseState() != 1) return;
        JSONObject jSONObject = purchase.c;
         if (jSONObject.optBoolean("acknowledged", true)) return;
        String str = jSONObject.optString("token", jSONObject.optString("purchaseToken"));
        if (str == null) {
            throw new IllegalArgumentException("Purchase token must be set");
        }
        AcknowledgeParams acknowledgePurchaseParams = new AcknowledgeParams();
        acknowledgePurchaseParams.purchaseToken = str;
        ResultListener resultListener = new ResultListener(3);

        this.billingClient.acknowledgePurchase(acknowledgePurchaseParams, resultListener);
    }

    public final void postToWeb(JSONObject event) {
        String json = event.toString();
        listener.transform(json);
    }

    /** Prefers an offer without an offer id, else the first offer. */
    public static SubscriptionOffer selectOffer(ProductDetails p) {
        ArrayList list = p.subscriptionOffers;
        if (list == null) {
            return null;
        }
        Iterator it = list.iterator();
        Object next;
        while (true) {
            if (!it.hasNext()) {
                next = null;
                break;
            }
            next = it.next();
            if (((SubscriptionOffer) next).offerId == null) {
                break;
            }
        }
        SubscriptionOffer o = (SubscriptionOffer) next;
        if (o == null) {
            return (SubscriptionOffer) (!list.isEmpty() ? list.get(0) : null);
        }
        return o;
    }

    @JavascriptInterface
    public final boolean openStore() {
        ActionTask runnable = new ActionTask(2, this);
        this.activity.runOnUiThread(runnable);
        return true;
    }

}
