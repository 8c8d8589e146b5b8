package billing.callback;

import b.b.c.v;

import com.android.billingclient.api.Purchase;

/**
 * Delivers an updated v or a restored Purchase. Neither method reports failure.
 */
public interface PurchaseResultCallback {
    void onUserUpdated(v user);

    void onPurchaseRestored(Purchase purchase);
}
