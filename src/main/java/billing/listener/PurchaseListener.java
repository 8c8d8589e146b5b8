/*
 * Reports either a completed Purchase or a cancellation, which carries no details.
 */
package billing.listener;

import com.android.billingclient.api.Purchase;

public interface PurchaseListener {
    void onPurchased(Purchase purchase);
    void onCancelled();
}
