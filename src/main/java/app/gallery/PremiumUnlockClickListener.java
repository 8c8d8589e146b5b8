/*
 * Navigates to the rewarded unlock destination when the adapter's state is REWARDED_AD; PREMIUM,
 * NOT_LOCKED or a null state all take the premium unlock destination.
 */
package app.gallery;

import android.view.View;

import com.zalrirel.zenvilin.R;

import unlock.model.UnlockState;

public final class PremiumUnlockClickListener implements View.OnClickListener {
    public final VkUserAdapter owner;

    public PremiumUnlockClickListener(VkUserAdapter vkUserAdapter) {
        super();
        owner = vkUserAdapter;
    }

    @Override
    public final void onClick(View view) {
        if (owner.getSituation() == UnlockState.REWARDED_AD) {
            owner.getNavController().navigate(R.id.rewardedUnlockResult, null);
        } else {
            owner.getNavController().navigate(R.id.premiumUnlockResult, null);
        }
    }
}
