// Stand-in for Play Billing's BillingClient. It connects at once and answers unpaid: the device's
// account owns no purchase and the purchase flow ends as if the user closed it, unless a test adds
// a purchase with addTestPurchase. Product details come from billing/catalogue.json.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class BillingClient {

    public static final class SkuType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";

        private SkuType() {
        }
    }

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_NOT_OWNED = 8;

        private BillingResponseCode() {
        }
    }

    /** Purchases owned by the device's account, per installed app (its application context). */
    private static final Map<Context, List<JSONObject>> OWNED = new WeakHashMap<>();

    private final Context context;
    private final PurchasesUpdatedListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context.getApplicationContext();
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    /** Test hook: the device's account buys the subscription sku, paid and not yet acknowledged. */
    public static void addTestPurchase(Context context, String sku, String purchaseToken) {
        try {
            owned(context.getApplicationContext()).add(new JSONObject()
                    .put("orderId", "GPA.test-" + purchaseToken)
                    .put("sku", sku)
                    .put("type", SkuType.SUBS)
                    .put("purchaseTime", System.currentTimeMillis())
                    .put("purchaseToken", purchaseToken)
                    .put("purchaseState", Purchase.PurchaseState.PURCHASED)
                    .put("acknowledged", false));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static synchronized List<JSONObject> owned(Context app) {
        List<JSONObject> list = OWNED.get(app);
        if (list == null) {
            list = Collections.synchronizedList(new ArrayList<>());
            OWNED.put(app, list);
        }
        return list;
    }

    private static BillingResult result(int code, String message) {
        return new BillingResult(code, message);
    }

    public void startConnection(BillingClientStateListener stateListener) {
        // Always reports OK at once on the main looper, unlike Play Billing, which binds to the
        // Play Store service and can report a failed or unavailable setup.
        handler.post(() -> stateListener.onBillingSetupFinished(result(BillingResponseCode.OK, "")));
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        List<Purchase> purchases = new ArrayList<>();
        for (JSONObject json : new ArrayList<>(owned(context))) {
            if (skuType.equals(json.optString("type"))) purchases.add(toPurchase(json));
        }
        return new Purchase.PurchasesResult(result(BillingResponseCode.OK, ""), purchases);
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        List<SkuDetails> found = new ArrayList<>();
        try (InputStream in = BillingClient.class.getClassLoader().getResourceAsStream("billing/catalogue.json")) {
            JSONArray catalogue = new JSONArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            for (int i = 0; i < catalogue.length(); i++) {
                JSONObject product = catalogue.getJSONObject(i);
                if (params.getSkusList().contains(product.getString("sku"))
                        && product.getString("type").equals(params.getSkuType())) {
                    found.add(new SkuDetails(product.toString()));
                }
            }
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("billing/catalogue.json unreadable", e);
        }
        handler.post(() -> responseListener.onSkuDetailsResponse(result(BillingResponseCode.OK, ""), found));
    }

    /** Shows no purchase screen: the flow hands over a purchase of that sku the account owns, else is cancelled. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        JSONObject bought = null;
        for (JSONObject json : new ArrayList<>(owned(context))) {
            if (json.optString("sku").equals(params.getSku())) bought = json;
        }
        final JSONObject purchase = bought;
        handler.post(() -> {
            if (purchase == null) {
                listener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED, "The user closed the purchase flow"), null);
            } else {
                List<Purchase> purchases = new ArrayList<>();
                purchases.add(toPurchase(purchase));
                listener.onPurchasesUpdated(result(BillingResponseCode.OK, ""), purchases);
            }
        });
        return result(BillingResponseCode.OK, "");
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        BillingResult answer = result(BillingResponseCode.ITEM_NOT_OWNED, "No purchase with this token");
        for (JSONObject json : new ArrayList<>(owned(context))) {
            if (json.optString("purchaseToken").equals(params.getPurchaseToken())) {
                try {
                    json.put("acknowledged", true);
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
                answer = result(BillingResponseCode.OK, "Acknowledged");
            }
        }
        final BillingResult finalAnswer = answer;
        handler.post(() -> responseListener.onAcknowledgePurchaseResponse(finalAnswer));
    }

    /**
     * Every purchase gets an empty signature here, whereas Play Billing purchases carry a
     * signature of their JSON.
     */
    private static Purchase toPurchase(JSONObject json) {
        try {
            return new Purchase(json.toString(), "");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * Only the listener is checked here, unlike Play Billing, whose build also throws
         * IllegalArgumentException when enablePendingPurchases was never called.
         */
        public BillingClient build() {
            if (listener == null) throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            return new BillingClient(context, listener);
        }
    }
}
