/*
 * Combines the purchase and SKU listener events and adds notice of purchase updates.
 */
package billing.listener;

import com.android.billingclient.api.Purchase;

public interface BillingListener extends PurchaseListener, SkuListener{
    void onPurchaseUpdated(Purchase purchase);
}
