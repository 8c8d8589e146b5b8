package billing.callback;

import com.android.volley.VolleyError;

import com.android.billingclient.api.Purchase;

/**
 * Delivers the error of a failed verification, or a restored Purchase.
 */
public interface PurchaseResultCallback {
    void onUserUpdated(VolleyError user);

    void onPurchaseRestored(Purchase purchase);
}
