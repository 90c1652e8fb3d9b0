/*
 * Hears a billing answer that needs no reply; kind 3 is the answer to acknowledging a purchase,
 * which is logged.
 */
package callbacks;

import android.util.Log;

import billing.BillingResult;

public final class ResultListener {
    public final int kind;

    public ResultListener(int kind) {
        this.kind = kind;
    }

    public void onAcknowledgePurchaseResponse(BillingResult result) {
        Log.i("AquaPlayBilling", "acknowledge (" + kind + "): " + result.responseCode);
    }
}
