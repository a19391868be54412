// Stand-in for the AppLovin MAX SDK (see AppLovinSdk): SDK settings.
package com.applovin.sdk;

public class AppLovinSdkSettings {
    public void setVerboseLogging(boolean verbose) {
    }
}
