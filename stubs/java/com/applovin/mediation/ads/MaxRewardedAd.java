// Stand-in for the AppLovin MAX SDK (see com.applovin.sdk.AppLovinSdk): a rewarded ad. showAd() reports it
// displayed, grants a reward of 1, and reports it hidden on the main looper.
package com.applovin.mediation.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.sdk.AppLovinSdk;

public class MaxRewardedAd {
    private final String adUnitId;
    private MaxRewardedAdListener listener;
    private MaxAd ad;

    private MaxRewardedAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /**
     * Each call builds a new ad, unlike the SDK, which hands back one shared instance per ad unit
     * id.
     */
    public static MaxRewardedAd getInstance(String adUnitId, Context context) {
        return new MaxRewardedAd(adUnitId);
    }

    public void setListener(MaxRewardedAdListener listener) {
        this.listener = listener;
    }

    public boolean isReady() {
        return ad != null;
    }

    public void loadAd() {
        AppLovinSdk.answer(() -> {
            ad = new MaxAd() { };
            if (listener != null) listener.onAdLoaded(ad);
        }, error -> {
            if (listener != null) listener.onAdLoadFailed(adUnitId, error);
        });
    }

    public void showAd() {
        MaxAd shown = ad;
        if (shown == null) return;
        ad = null;
        if (listener == null) return;
        listener.onAdDisplayed(shown);
        listener.onUserRewarded(shown, () -> 1);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) listener.onAdHidden(shown);
        });
    }

    public void destroy() {
        listener = null;
        ad = null;
    }
}
