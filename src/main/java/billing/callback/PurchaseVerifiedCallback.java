/*
 * Hands back a verified Purchase; it declares no method for failures.
 */
package billing.callback;

import com.android.billingclient.api.Purchase;

public interface PurchaseVerifiedCallback {
    void onPurchaseVerified(Purchase purchase);
}
