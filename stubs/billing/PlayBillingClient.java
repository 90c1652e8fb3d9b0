/*
 * Stand-in for Play Billing's BillingClient (BillingClientImpl) against a store where nothing is
 * paid: it connects with code 0; product queries answer 0 with the products its catalogue holds
 * (none unless a test adds one); purchase queries answer 0 with the purchases it holds, by product
 * type (none unless a test adds one); acknowledging marks a held purchase acknowledged and answers
 * 0; a purchase flow answers 3 (billing unavailable), so it never starts and the purchases
 * listener hears nothing. As with the real client, answers come later, on the main looper or the client's
 * background thread, never inside the call.
 */
package billing;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import com.android.billingclient.api.Purchase;

import app.playback.BillingBridge;
import app.playback.ProductListCallback;
import app.support.ProductList;

import callbacks.ConnectionListener;
import callbacks.ResultListener;

import purchases.PendingPurchasesParams;

public class PlayBillingClient {
  /** The store's catalogue. */
  public final List<ProductDetails> products = new CopyOnWriteArrayList<>();
  /** The purchases the store holds, by product type ("inapp", "subs"). */
  public final Map<String, List<Purchase>> purchases = new ConcurrentHashMap<>();
  private final Handler ui = new Handler(Looper.getMainLooper());
  private final ExecutorService background = Executors.newSingleThreadExecutor(r -> {
    Thread thread = new Thread(r, "billing");
    thread.setDaemon(true);
    return thread;
  });

  public PlayBillingClient(PendingPurchasesParams params, Context context, BillingBridge listener, ClientBuilder builder) {
    purchases.put("inapp", new CopyOnWriteArrayList<>());
    purchases.put("subs", new CopyOnWriteArrayList<>());
  }

  public PlayBillingClient(PendingPurchasesParams params, Context context, ClientBuilder builder) {
    this(params, context, null, builder);
  }

  public void startConnection(ConnectionListener connectionListener) {
    ui.post(() -> connectionListener.onBillingSetupFinished(new BillingResult(0)));
  }

  public void queryProductDetails(ProductQueryParams params, ProductListCallback callback) {
    background.execute(() -> {
      List<ProductDetails> found = new ArrayList<>();
      for (Object o : params.productList) {
        Product wanted = (Product) o;
        for (ProductDetails details : products) {
          if (wanted.productId.equals(details.id) && wanted.productType.equals(details.productType)) {
            found.add(details);
          }
        }
      }
      ui.post(() -> callback.onProductDetails(new BillingResult(0), new ProductList(found)));
    });
  }

  public void acknowledgePurchase(AcknowledgeParams params, ResultListener resultListener) {
    background.execute(() -> {
      for (List<Purchase> held : purchases.values()) {
        for (Purchase purchase : held) {
          if (params.purchaseToken.equals(purchase.c.optString("purchaseToken"))) {
            try {
              purchase.c.put("acknowledged", true);
            } catch (org.json.JSONException e) {
              throw new IllegalStateException(e);
            }
          }
        }
      }
      ui.post(() -> resultListener.onAcknowledgePurchaseResponse(new BillingResult(0)));
    });
  }

  /** Nothing can be paid here: billing unavailable (3). */
  public BillingResult launchFlow(Activity activity, FlowParams params) {
    return new BillingResult(3);
  }

  /** Runs a call on the executor, and onTimeout on the handler when it has not ended in time. */
  public static Future submit(Callable call, long timeoutMs, Runnable onTimeout, Handler handler, ExecutorService executor) {
    Future future = executor.submit(call);
    handler.postDelayed(() -> {
      if (!future.isDone()) {
        future.cancel(true);
        onTimeout.run();
      }
    }, timeoutMs);
    return future;
  }

  public Handler uiHandler() {
    return ui;
  }

  public ExecutorService backgroundExecutor() {
    return background;
  }

  /** The answer when a call could not be started: service disconnected. */
  public BillingResult failureResult() {
    return new BillingResult(-1);
  }

  public void logFailure(int reason, int operation, BillingResult result) {
    Log.w("PlayBillingClient", "operation " + operation + " failed (" + reason + "): " + result.responseCode);
  }
}
