/*
 * Receives the loaded SkuDetails list; it declares no method for failures.
 */
package billing.callback;

import com.android.billingclient.api.SkuDetails;

import java.util.List;

public interface SkuDetailsCallback {
    void onSkuLoaded(List<SkuDetails> skuDetails);
}
