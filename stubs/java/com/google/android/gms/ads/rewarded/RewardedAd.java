// Stand-in for Google Mobile Ads' RewardedAd (play-services-ads): there is no ad network, so an ad
// loads at once (reported on the main thread) and, shown, opens, grants its reward and closes. An
// ad shows once; showing one that is not loaded fails.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;

public final class RewardedAd {
    private static final RewardItem REWARD = new RewardItem() {
        @Override public String getType() { return "reward"; }
        @Override public int getAmount() { return 1; }
    };

    private final Handler mainThread = new Handler(Looper.getMainLooper());
    private boolean loaded;

    /**
     * Both arguments are ignored, so every unit gives the same fixed reward, whereas the library
     * loads the ad set up for that unit.
     */
    public RewardedAd(Context context, String adUnitId) {}

    public void loadAd(AdRequest request, RewardedAdLoadCallback callback) {
        mainThread.post(() -> {
            loaded = true;
            callback.onRewardedAdLoaded();
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show(Activity activity, RewardedAdCallback callback) {
        if (!loaded) {
            mainThread.post(() -> callback.onRewardedAdFailedToShow(RewardedAdCallback.ERROR_CODE_NOT_READY));
            return;
        }
        loaded = false;
        mainThread.post(() -> {
            callback.onRewardedAdOpened();
            callback.onUserEarnedReward(REWARD);
            callback.onRewardedAdClosed();
        });
    }
}
