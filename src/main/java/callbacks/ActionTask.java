/*
 * A billing action run on the UI thread. Kind 2 (openStore) opens this app's page in the store app,
 * or in any handler of the page's address when the store app is missing; a failure to start it is
 * logged.
 */
package callbacks;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import app.playback.BillingBridge;

import com.aquaplay.tv.MainActivity;

public final class ActionTask implements Runnable {
    public final int kind;
    public final BillingBridge bridge;

    public ActionTask(int kind, BillingBridge bridge) {
        this.kind = kind;
        this.bridge = bridge;
    }

    @Override
    public void run() {
        switch (kind) {
            case 2: {
                MainActivity a = bridge.activity;
                Uri page = Uri.parse("https://play.google.com/store/apps/details?id=" + a.getPackageName());
                Intent intent = new Intent(Intent.ACTION_VIEW, page).setPackage("com.android.vending").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (intent.resolveActivity(a.getPackageManager()) == null) {
                    intent = new Intent(Intent.ACTION_VIEW, page).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                try {
                    a.startActivity(intent);
                } catch (Throwable e) {
                    Log.w("AquaPlayBilling", "store: " + e.getMessage());
                }
                return;
            }
        }
    }
}
