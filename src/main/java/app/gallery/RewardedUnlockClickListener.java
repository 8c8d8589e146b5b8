/*
 * Routes by the adapter's unlock state: REWARDED_AD goes to the rewarded unlock result, and any
 * other value, including null, goes to the premium one.
 */
package app.gallery;

import android.view.View;

import com.zalrirel.zenvilin.R;

import unlock.model.UnlockState;

public final class RewardedUnlockClickListener implements View.OnClickListener {
    public final VkUserAdapter owner;

    public RewardedUnlockClickListener(VkUserAdapter vkUserAdapter) {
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
