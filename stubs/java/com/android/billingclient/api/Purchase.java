// Stand-in for Play Billing's Purchase: a subscription bought by the device's account.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public class Purchase {
    private final JSONObject json;

    /**
     * The signature is dropped here, whereas the library's Purchase keeps it for getSignature().
     */
    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        json = new JSONObject(jsonPurchaseInfo);
    }

    public String getOrderId() {
        return json.optString("orderId");
    }

    /**
     * Reads the key sku, whereas the library reads productId, the key that Play's purchase JSON
     * uses.
     */
    public String getSku() {
        return json.optString("sku");
    }

    public long getPurchaseTime() {
        return json.optLong("purchaseTime");
    }

    public String getPurchaseToken() {
        return json.optString("purchaseToken");
    }

    public int getPurchaseState() {
        return json.optInt("purchaseState", PurchaseState.PURCHASED);
    }

    public boolean isAcknowledged() {
        return json.optBoolean("acknowledged");
    }

    @Override
    public String toString() {
        return "Purchase: " + json;
    }

    public static final class PurchaseState {
        public static final int UNSPECIFIED_STATE = 0;
        public static final int PURCHASED = 1;
        public static final int PENDING = 2;

        private PurchaseState() {
        }
    }

    public static class PurchasesResult {
        private final BillingResult billingResult;
        private final List<Purchase> purchasesList;

        PurchasesResult(BillingResult billingResult, List<Purchase> purchasesList) {
            this.billingResult = billingResult;
            this.purchasesList = purchasesList;
        }

        public int getResponseCode() {
            return billingResult.getResponseCode();
        }

        public List<Purchase> getPurchasesList() {
            return purchasesList;
        }
    }
}
