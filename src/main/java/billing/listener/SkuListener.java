/*
 * Receives SkuDetails results, or an integer error code on failure.
 */
package billing.listener;

import com.android.billingclient.api.SkuDetails;

import java.util.List;

public interface SkuListener {
    void onSkuDetails(List<? extends SkuDetails> skuDetails);
    void onError(int error);
}
