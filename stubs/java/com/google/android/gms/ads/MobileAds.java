// Stand-in for the Google Mobile Ads SDK (play-services-ads), which is not rebuilt: only the members that
// the app calls. No network: a load answers on the main looper with a plain placeholder ad, or with a
// load error while a test has set failLoads.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class MobileAds {
    /** Set by a test: every load then answers with an error. */
    public static boolean failLoads;

    private static RequestConfiguration requestConfiguration = new RequestConfiguration.Builder().build();

    public static void setRequestConfiguration(RequestConfiguration configuration) {
        requestConfiguration = configuration;
    }

    public static RequestConfiguration getRequestConfiguration() {
        return requestConfiguration;
    }

    public static void initialize(Context context) {
    }

    /** Answers a load on the main looper: with the ad, or with a no-fill error while failLoads is set. */
    public static <T> void answer(AdLoadCallback<T> callback, T ad) {
        boolean fail = failLoads;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (fail) callback.onAdFailedToLoad(new LoadAdError(3, "No fill"));
            else callback.onAdLoaded(ad);
        });
    }
}
