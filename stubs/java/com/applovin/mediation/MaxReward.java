// Stand-in for the AppLovin MAX SDK (see com.applovin.sdk.AppLovinSdk): the reward of a rewarded ad.
package com.applovin.mediation;

public interface MaxReward {
    int getAmount();
}
