/*
 * Hears the billing connection for the bridge. When setup finishes, the bridge is no longer
 * connecting and is connected only on code 0; the page gets {"t":"ready","ok":..,"code":..}, and a
 * good connection then queries the product details and the owned purchases. A lost service leaves
 * the bridge neither connected nor connecting, so the next billingStart connects again.
 */
package callbacks;

import app.playback.BillingBridge;

import billing.BillingResult;

import org.json.JSONException;
import org.json.JSONObject;

public final class ConnectionListener {
    public final BillingBridge bridge;

    public ConnectionListener(BillingBridge bridge) {
        this.bridge = bridge;
    }

    public void onBillingSetupFinished(BillingResult result) {
        int code = result.responseCode;
        bridge.connecting = false;
        bridge.connected = code == 0;
        try {
            bridge.postToWeb(new JSONObject().put("t", "ready").put("ok", code == 0).put("code", code));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        if (code == 0) {
            bridge.queryProductDetails();
            bridge.queryOwnedPurchases();
        }
    }

    public void onBillingServiceDisconnected() {
        bridge.connected = false;
        bridge.connecting = false;
    }
}
