/*
 * Stand-in for Play Billing's Purchase: its JSON (`c`, read by the bridge's inlined isAcknowledged /
 * getPurchaseToken) holds "purchaseState" (1 purchased, 2 pending), "productIds", "purchaseToken"
 * and "acknowledged".
 */
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class Purchase {
  public final JSONObject c;

  public Purchase(JSONObject json) {
    this.c = json;
  }

  public int getPurchaseState() {
    return c.optInt("purchaseState");
  }

  public List<String> getProducts() {
    List<String> products = new ArrayList<>();
    JSONArray ids = c.optJSONArray("productIds");
    for (int i = 0; ids != null && i < ids.length(); i++) {
      products.add(ids.optString(i));
    }
    return products;
  }
}
