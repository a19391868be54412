// Stand-in for the AppLovin MAX SDK (see com.applovin.sdk.AppLovinSdk): events of a banner or MREC view.
package com.applovin.mediation;

public interface MaxAdViewAdListener extends MaxAdListener {
    void onAdExpanded(MaxAd ad);

    void onAdCollapsed(MaxAd ad);
}
