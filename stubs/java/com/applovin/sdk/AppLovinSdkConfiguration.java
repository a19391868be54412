// Stand-in for the AppLovin MAX SDK (see AppLovinSdk): what initialization reports.
package com.applovin.sdk;

public interface AppLovinSdkConfiguration {
}
