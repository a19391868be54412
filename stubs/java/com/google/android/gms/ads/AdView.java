// Stand-in for the Google Mobile Ads SDK (see MobileAds): a banner view. A load fills it with a plain
// placeholder (a solid block with the word "Ad") of the set size.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdView extends FrameLayout {
    private AdSize adSize;
    private String adUnitId;
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize size) {
        adSize = size;
    }

    public AdSize getAdSize() {
        return adSize;
    }

    public void setAdUnitId(String id) {
        adUnitId = id;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    public AdListener getAdListener() {
        return adListener;
    }

    /**
     * This stub does not check that the ad size and ad unit id are set, while the SDK's loadAd
     * throws IllegalStateException when they are not.
     */
    public void loadAd(AdRequest request) {
        MobileAds.answer(new AdLoadCallback<AdView>() {
            @Override
            public void onAdLoaded(AdView ad) {
                TextView placeholder = new TextView(getContext());
                placeholder.setText("Ad");
                placeholder.setGravity(Gravity.CENTER);
                placeholder.setTextColor(Color.WHITE);
                placeholder.setBackgroundColor(Color.rgb(0x1E, 0x88, 0xE5));
                float density = getResources().getDisplayMetrics().density;
                int w = adSize.getWidth() < 0 ? LayoutParams.MATCH_PARENT : (int) (adSize.getWidth() * density);
                int h = adSize.getHeight() < 0 ? LayoutParams.WRAP_CONTENT : (int) (adSize.getHeight() * density);
                removeAllViews();
                addView(placeholder, new LayoutParams(w, h));
                if (adListener != null) adListener.onAdLoaded();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                if (adListener != null) adListener.onAdFailedToLoad(error);
            }
        }, this);
    }

    public void destroy() {
        removeAllViews();
    }
}
