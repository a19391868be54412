// Stand-in for the AppLovin MAX SDK (see com.applovin.sdk.AppLovinSdk): ad view formats.
package com.applovin.mediation;

public class MaxAdFormat {
    public static final MaxAdFormat MREC = new MaxAdFormat();
}
